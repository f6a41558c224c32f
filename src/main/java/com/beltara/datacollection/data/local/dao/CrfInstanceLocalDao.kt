package com.beltara.datacollection.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.beltara.datacollection.data.local.entity.CrfInstanceLocalEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CrfInstanceLocalDao {
    /**
     * REPLACE overwrites the whole row that has the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CrfInstanceLocalEntity)

    @Query(
        """
        SELECT * FROM crf_instances_local
        WHERE patient_id = :patientId
        ORDER BY updated_at DESC
        """,
    )
    fun observeForPatient(patientId: String): Flow<List<CrfInstanceLocalEntity>>

    /** The given patients' forms, the most recently updated first. */
    @Query("SELECT * FROM crf_instances_local WHERE patient_id IN (:patientIds) ORDER BY updated_at DESC")
    suspend fun getForPatients(patientIds: List<String>): List<CrfInstanceLocalEntity>

    /**
     * There is no ORDER BY, so if several rows share a patient and template, which one returns is
     * unspecified.
     */
    @Query(
        """
        SELECT * FROM crf_instances_local
        WHERE patient_id = :patientId AND template_id = :templateId
        LIMIT 1
        """,
    )
    suspend fun getByPatientTemplate(patientId: String, templateId: String): CrfInstanceLocalEntity?

    @Query("SELECT * FROM crf_instances_local WHERE upload_at < updated_at ORDER BY updated_at ASC")
    suspend fun getPendingUploads(): List<CrfInstanceLocalEntity>

    /**
     * Setting upload_at to the upload time removes the row from getPendingUploads until its next
     * update; that query lists the oldest updated rows first.
     */
    @Query("UPDATE crf_instances_local SET upload_at = :uploadedAt WHERE id = :id")
    suspend fun markUploaded(id: String, uploadedAt: Long)

    @Query("DELETE FROM crf_instances_local")
    suspend fun deleteAll()
}
