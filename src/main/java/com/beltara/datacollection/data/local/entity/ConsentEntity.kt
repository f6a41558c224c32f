package com.beltara.datacollection.data.local.entity

// ===================== ConsentEntity =====================
data class ConsentEntity(
    val id: String,
    val patientId: String,
    val parentName: String,
    val parentPhone: String,
    val parentDobEpochDay: Long,
    val signaturePngPath: String,
    val createdAtEpochMs: Long
)
