package com.beltara.datacollection.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.beltara.datacollection.data.local.entity.ConsentEntity

@Dao
interface ConsentDao {
    /**
     * The newest consent by consent_at wins, and the result is null when the patient has none.
     * Every stored consent allows recording: the table has no revocation column.
     */
    @Query(
        "SELECT * FROM consents " +
            "WHERE patient_id = :patientId " +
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
