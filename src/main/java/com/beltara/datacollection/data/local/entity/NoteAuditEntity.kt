package com.beltara.datacollection.data.local.entity

// ===================== NoteAuditEntity =====================
data class NoteAuditEntity(
    val id: String,
    val patientId: String,
    val editorUsername: String,
    val field: String,
    val oldValue: String,
    val newValue: String,
    val editedAtEpochMs: Long
)
