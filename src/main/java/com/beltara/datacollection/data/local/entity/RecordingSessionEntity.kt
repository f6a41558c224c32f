/*
 * Room entity for recording_sessions: each row ties one audio file and its segment JSON to a
 * patient and recorder.
 */
package com.beltara.datacollection.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The patient_id index lets SQLite find a patient's sessions without scanning every row.
 */
@Entity(
    tableName = "recording_sessions",
    indices = [Index("patient_id")]
)
/**
 * recordedAtEpochMs is stored in the created_at column, so raw SQL must use that name.
 */
data class RecordingSessionEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "patient_id") val patientId: String,
    val recorderUserId: String,
    @ColumnInfo(name = "created_at") val recordedAtEpochMs: Long,
    val audioFilePath: String,
    val segmentMetaJson: String,
    @ColumnInfo(name = "chd_label") val chdLabel: String?,
    /** Snapshot at capture time. */
    val patientNameSnapshot: String,
    val dobEpochDaySnapshot: Long
)
