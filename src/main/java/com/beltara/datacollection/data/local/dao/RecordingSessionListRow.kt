package com.beltara.datacollection.data.local.dao

/**
 * Flat projection for the recordings list screen.
 *
 * Base session fields ([sessionId] through [audioFilePath]) are never null.
 * All remaining fields are nullable; every field after [chdLabel] defaults to null.
 */
data class RecordingSessionListRow(

    // ── Base session fields ───────────────────────────────────────────────────
    val sessionId: String,
    val patientId : String,
    val patientName: String,
    val dobEpochDay: Long,
    val recordedAtEpochMs: Long,
    val recorderName: String,

    /** Path to the primary audio file for this session. */
    val audioFilePath: String,

    /** CHD label; null when not set. */
    val chdLabel: String?,

    // ── Patient profile fields ────────────────────────────────────────────────
    val parentName: String? = null,
    val parentDobEpochDay: Long? = null,
    val parentPhone: String? = null,
    val sex: String? = null,
    val city: String? = null,
    val medicalRecordId: String? = null,
    val weightKg: Double? = null,
    val birthWeightKg: Double? = null,
    /** Symptom (gejala) identifiers. */
    val gejalaIds: String? = null,
    val gejalaNotes: String? = null,

    // ── Prenatal ──────────────────────────────────────────────────────────────
    val motherAge: Int? = null,
    val gestationalWeeks: Int? = null,
    val deliveryMethod: String? = null,
    val apgarScore1: Int? = null,
    val apgarScore5: Int? = null,
    val nicuStay: Boolean? = null,
    val nicuDays: Int? = null,

    // ── Familial ──────────────────────────────────────────────────────────────
    val familyChdHistory: Boolean? = null,
    val familyChdNotes: String? = null,
    val maternalConditions: String? = null,
    val maternalConditionNotes: String? = null,

    // ── Physical measurements ─────────────────────────────────────────────────
    val heightCm: Double? = null,
    val headCircumferenceCm: Double? = null,
    val spo2Percent: Int? = null,
    val heartRateBpm: Int? = null,
    val bloodPressureSystolic: Int? = null,
    val bloodPressureDiastolic: Int? = null,
    val temperatureCelsius: Double? = null,

    // ── Recording context ─────────────────────────────────────────────────────
    val auscultationPosition: String? = null,
    val stethoscopeType: String? = null,
    val roomNoise: String? = null,
    val babyState: String? = null,
    val recordingNotes: String? = null,
    val researcherNotes: String? = null
)
