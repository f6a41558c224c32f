package com.beltara.datacollection.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indexed by patientId so listing one patient's sessions avoids a full table scan; only chdLabel
 * may be null.
 */
@Entity(
    tableName = "recording_sessions",
    indices = [Index("patientId")]
)
data class RecordingSessionEntity(
    @PrimaryKey val id: String,
    val patientId: String,
    val recorderUserId: String,
    val recordedAtEpochMs: Long,
    val audioFilePath: String,
    val segmentMetaJson: String,
    val chdLabel: String?,
    /** Snapshot at capture time. */
    val patientNameSnapshot: String,
    val dobEpochDaySnapshot: Long
)
