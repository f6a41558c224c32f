/*
 * Append-only access to note audits: rows are inserted and read, never updated or deleted through
 * this DAO.
 */
package com.beltara.datacollection.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.beltara.datacollection.data.local.entity.NoteAuditEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NoteAuditDao {
    @Insert
    suspend fun insert(audit: NoteAuditEntity)

    @Query("SELECT * FROM note_audits WHERE patient_id = :patientId ORDER BY created_at DESC")
    fun observeForPatient(patientId: String): Flow<List<NoteAuditEntity>>

    @Query("SELECT * FROM note_audits ORDER BY created_at DESC")
    fun observeAll(): Flow<List<NoteAuditEntity>>

    /**
     * Oldest first, unlike the two observers, which list the newest first.
     */
    @Query("SELECT * FROM note_audits ORDER BY created_at ASC")
    suspend fun getAll(): List<NoteAuditEntity>
}
