/*
 * Reads and writes the local cache of CRF templates. Only rows whose status is PUBLISHED are
 * listed, with default templates first and then the most recently updated.
 */
package com.beltara.datacollection.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.beltara.datacollection.data.local.entity.CrfTemplateCacheEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CrfTemplateCacheDao {
    /**
     * REPLACE overwrites any cached row whose key conflicts, so saving a template that is already
     * cached updates it in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<CrfTemplateCacheEntity>)

    /**
     * Emits again whenever the cache table changes, in the same order as getPublished.
     */
    @Query("SELECT * FROM crf_templates_cache WHERE status = 'PUBLISHED' ORDER BY is_default DESC, updated_at DESC")
    fun observePublished(): Flow<List<CrfTemplateCacheEntity>>

    @Query("SELECT * FROM crf_templates_cache WHERE status = 'PUBLISHED' ORDER BY is_default DESC, updated_at DESC")
    suspend fun getPublished(): List<CrfTemplateCacheEntity>

    @Query("SELECT * FROM crf_templates_cache WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): CrfTemplateCacheEntity?

    @Query("SELECT * FROM crf_templates_cache WHERE is_default = 1 AND status = 'PUBLISHED' LIMIT 1")
    suspend fun getGlobalDefault(): CrfTemplateCacheEntity?

    @Query("DELETE FROM crf_templates_cache WHERE id NOT IN (:keepIds)")
    suspend fun deleteNotIn(keepIds: List<String>)

    @Query("DELETE FROM crf_templates_cache")
    suspend fun deleteAll()
}
