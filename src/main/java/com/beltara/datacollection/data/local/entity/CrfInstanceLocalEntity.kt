package com.beltara.datacollection.data.local.entity

// ===================== CrfInstanceLocalEntity =====================
data class CrfInstanceLocalEntity(
    val id: String,
    val patientId: String,
    val templateId: String,
    val templateVersion: Int,
    val templateTitle: String,
    val answersJson: String,
    val status: String,
    val completeness: Double,
    val updatedAtEpochMs: Long,
    val createdAtEpochMs: Long,
    val uploadedAtEpochMs: Long = 0L
)
