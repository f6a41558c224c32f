/*
 * Stores recording sessions and builds the rows for the session list. Sessions are inserted with
 * replace-on-conflict, edited whole or by their chd_label, and deleted by id or all at once;
 * observeListRows joins in patient, user and consent data and lists the newest session first.
 */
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
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(session: RecordingSessionEntity)

    @Update
    suspend fun update(session: RecordingSessionEntity)

    /**
     * Selects only the list columns; their names must match RecordingSessionListRow fields for
     * Room to map them. Each session is joined with its patient, its recorder and the patient's
     * latest consent; the snapshots stand in for a patient row that is gone.
     */
    @Query(
        """
        SELECT s.id AS sessionId, s.patient_id AS patientId,
            COALESCE(p.name, s.patientNameSnapshot) AS patientName,
            COALESCE(p.dobEpochDay, s.dobEpochDaySnapshot) AS dobEpochDay,
            s.created_at AS recordedAtEpochMs, COALESCE(u.username, s.recorderUserId) AS recorderName,
            s.audioFilePath, s.chd_label AS chdLabel,
            c.parentName, c.parentDobEpochDay, c.parentPhone,
            p.sex, p.city, p.medicalRecordId, p.weightKg, p.birthWeightKg, p.gejalaIds, p.gejalaNotes,
            p.motherAge, p.gestationalWeeks, p.deliveryMethod, p.apgarScore1, p.apgarScore5,
            p.nicuStay, p.nicuDays, p.familyChdHistory, p.familyChdNotes, p.maternalConditions,
            p.maternalConditionNotes, p.heightCm, p.headCircumferenceCm, p.spo2Percent, p.heartRateBpm,
            p.bloodPressureSystolic, p.bloodPressureDiastolic, p.temperatureCelsius,
            p.auscultationPosition, p.stethoscopeType, p.roomNoise, p.babyState, p.recordingNotes,
            p.researcherNotes
        FROM recording_sessions s
        LEFT JOIN patients p ON p.id = s.patient_id
        LEFT JOIN users u ON u.id = s.recorderUserId
        LEFT JOIN consents c ON c.id = (
            SELECT c2.id FROM consents c2 WHERE c2.patient_id = s.patient_id
            ORDER BY c2.consent_at DESC LIMIT 1
        )
        ORDER BY s.created_at DESC
        """
    )
    /**
     * Room re-runs this query when any of the four joined tables changes, so edits to a patient,
     * user or consent also refresh the list. Patient columns other than name and birth day have no
     * snapshot and come out null once the patient row is gone, the recorder id shows when the user
     * row is missing, and the consent columns are null when the patient has no consent.
     */
    fun observeListRows(): Flow<List<RecordingSessionListRow>>

    @Query("SELECT * FROM recording_sessions ORDER BY created_at DESC")
    suspend fun getAll(): List<RecordingSessionEntity>

    @Query("SELECT * FROM recording_sessions WHERE id = :id")
    suspend fun getById(id: String): RecordingSessionEntity?

    @Query("SELECT COUNT(*) FROM recording_sessions WHERE patient_id = :patientId")
    suspend fun countForPatient(patientId: String): Int

    /**
     * Changes only the label column, so no full entity has to be loaded first; an unknown id
     * updates nothing.
     */
    @Query("UPDATE recording_sessions SET chd_label = :label WHERE id = :sessionId")
    suspend fun updateChd(sessionId: String, label: String)

    @Query("DELETE FROM recording_sessions WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM recording_sessions")
    suspend fun deleteAll()
}
