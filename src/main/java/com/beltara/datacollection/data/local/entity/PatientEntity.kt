/*
 * Defines the Room row for one patient. Identity, birth date and creation time are required
 * columns, and every profile, perinatal, vital-sign and recording field is optional with a
 * default.
 */
package com.beltara.datacollection.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each id identifies one row as the primary key. dobEpochDay counts days and createdAtEpochMs
 * counts milliseconds since the epoch. An unset text field defaults to an empty string, while an
 * unset number or boolean defaults to null.
 */
@Entity(tableName = "patients")
data class PatientEntity(
    @PrimaryKey val id: String,
    val name: String,
    val dobEpochDay: Long,
    val createdAtEpochMs: Long,
    // Profil individu
    val sex: String = "",
    val city: String = "",
    val medicalRecordId: String = "",
    val weightKg: Double? = null,
    val birthWeightKg: Double? = null,
    val gejalaIds: String = "",
    val gejalaNotes: String = "",
    // Riwayat perinatal
    val motherAge: Int? = null,
    val gestationalWeeks: Int? = null,
    val deliveryMethod: String = "",
    val apgarScore1: Int? = null,
    val apgarScore5: Int? = null,
    val nicuStay: Boolean? = null,
    val nicuDays: Int? = null,
    val familyChdHistory: Boolean? = null,
    val familyChdNotes: String = "",
    val maternalConditions: String = "",
    val maternalConditionNotes: String = "",
    // Vital sign
    val heightCm: Double? = null,
    val headCircumferenceCm: Double? = null,
    val spo2Percent: Int? = null,
    val heartRateBpm: Int? = null,
    val bloodPressureSystolic: Int? = null,
    val bloodPressureDiastolic: Int? = null,
    val temperatureCelsius: Double? = null,
    // Metadata perekaman
    val auscultationPosition: String = "",
    val stethoscopeType: String = "",
    val roomNoise: String = "",
    val babyState: String = "",
    val recordingNotes: String = "",
    val researcherNotes: String = "",
)
