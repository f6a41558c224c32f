package com.beltara.datacollection.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "note_audits")
data class NoteAuditEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "patient_id") val patientId: String,
    val editorUsername: String,
    val field: String,
    val oldValue: String,
    val newValue: String,
    @ColumnInfo(name = "created_at") val editedAtEpochMs: Long
)
