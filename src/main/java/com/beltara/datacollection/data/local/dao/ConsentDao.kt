package com.beltara.datacollection.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.beltara.datacollection.data.local.entity.ConsentEntity

@Dao
interface ConsentDao {
    /**
     * Only consents that allow recording and are not revoked count; the newest by consent_at wins,
     * and the result is null when none match.
     */
    @Query(
        "SELECT * FROM consents " +
            "WHERE patient_id = :patientId AND record_recording = 1 AND recording_revoked_at IS NULL " +
            "ORDER BY consent_at DESC LIMIT 1"
    )
    suspend fun getLatestForPatient(patientId: String): ConsentEntity?

    @Insert
    suspend fun insert(consent: ConsentEntity)

    @Query("DELETE FROM consents")
    suspend fun deleteAll()

    @Query("DELETE FROM consents WHERE patient_id = :patientId")
    suspend fun deleteForPatient(patientId: String)
}
