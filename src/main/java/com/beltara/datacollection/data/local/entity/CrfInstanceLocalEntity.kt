package com.beltara.datacollection.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "crf_instances_local")
data class CrfInstanceLocalEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "patient_id") val patientId: String,
    @ColumnInfo(name = "template_id") val templateId: String,
    val templateVersion: Int,
    val templateTitle: String,
    val answersJson: String,
    val status: String,
    val completeness: Double,
    @ColumnInfo(name = "updated_at") val updatedAtEpochMs: Long,
    val createdAtEpochMs: Long,
    @ColumnInfo(name = "upload_at") val uploadedAtEpochMs: Long = 0L
)
