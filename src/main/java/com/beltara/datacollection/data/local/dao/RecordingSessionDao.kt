package com.beltara.datacollection.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.beltara.datacollection.data.local.entity.RecordingSessionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RecordingSessionDao {
    /**
     * Replaces a session with the same id rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(session: RecordingSessionEntity)

    @Update
    suspend fun update(session: RecordingSessionEntity)

    /**
     * Selects only the list columns; their names must match RecordingSessionListRow fields for
     * Room to map them.
     */
    @Query(
        """
        SELECT id, status, created_at, expected_duration_seconds, patient_name, disease_name, chd_label
        FROM recording_sessions
        ORDER BY created_at DESC
        """
    )
    fun observeListRows(): Flow<List<RecordingSessionListRow>>

    @Query("SELECT * FROM recording_sessions ORDER BY created_at DESC")
    suspend fun getAll(): List<RecordingSessionEntity>

    @Query("SELECT * FROM recording_sessions WHERE id = :id")
    suspend fun getById(id: String): RecordingSessionEntity?

    @Query("SELECT COUNT(*) FROM recording_sessions WHERE patient_id = :patientId")
    suspend fun countForPatient(patientId: String): Int

    /**
     * Changes chd_label alone and leaves the rest of the session row untouched; an unknown id
     * updates nothing.
     */
    @Query("UPDATE recording_sessions SET chd_label = :label WHERE id = :sessionId")
    suspend fun updateChd(sessionId: String, label: String)

    @Query("DELETE FROM recording_sessions WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM recording_sessions")
    suspend fun deleteAll()
}
