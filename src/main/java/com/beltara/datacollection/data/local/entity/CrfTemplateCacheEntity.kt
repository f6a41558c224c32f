package com.beltara.datacollection.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "crf_templates_cache")
data class CrfTemplateCacheEntity(
    @PrimaryKey val id: String,
    val slug: String,
    val title: String,
    val description: String,
    val status: String,
    val version: Int,
    @ColumnInfo(name = "is_default") val isDefault: Boolean,
    val schemaJson: String,
    val publishedAtMs: Long?,
    @ColumnInfo(name = "updated_at") val updatedAtMs: Long,
    val cachedAtMs: Long
)
