/*
 * Manages local user accounts; the username lookup and the bulk delete both compare names without
 * regard to case.
 */
package com.beltara.datacollection.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.beltara.datacollection.data.local.entity.UserEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(user: UserEntity)

    @Update
    suspend fun update(user: UserEntity)

    @Query("SELECT * FROM users ORDER BY username ASC")
    fun observeAll(): Flow<List<UserEntity>>

    /**
     * NOCASE ignores ASCII letter case, so a lookup for Admin matches admin; LIMIT 1 returns a
     * single row even if several usernames differ only in case.
     */
    @Query("SELECT * FROM users WHERE username = :username COLLATE NOCASE LIMIT 1")
    suspend fun getByUsername(username: String): UserEntity?

    @Query("SELECT COUNT(*) FROM users")
    suspend fun count(): Int

    @Delete
    suspend fun delete(user: UserEntity)

    /**
     * Keeps every user named admin in any ASCII letter case and removes all the others.
     */
    @Query("DELETE FROM users WHERE username != 'admin' COLLATE NOCASE")
    suspend fun deleteNonDefaultUsers()
}
