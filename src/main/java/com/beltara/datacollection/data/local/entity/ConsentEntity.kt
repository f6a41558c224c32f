package com.beltara.datacollection.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "consents")
data class ConsentEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "patient_id") val patientId: String,
    val parentName: String,
    val parentPhone: String,
    val parentDobEpochDay: Long,
    val signaturePngPath: String,
    @ColumnInfo(name = "consent_at") val createdAtEpochMs: Long
)
