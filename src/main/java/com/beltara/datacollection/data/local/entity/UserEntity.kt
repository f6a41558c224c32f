/*
 * Room entity for the users table: one row per account, keyed by a string id, with the role stored
 * as plain text.
 */
package com.beltara.datacollection.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey val id: String,
    val username: String,
    val passwordHash: String,
    val role: String
)
