/*
 * Builds one flat, string-based metadata record for a recording session, from either an
 * in-progress form draft or a stored session list row. Every field except the age in months and
 * the recording timestamp is text, so absent values show up as empty strings rather than nulls.
 * The two factories in the companion fill the same fields in the same order, so a record looks the
 * same whichever source it came from. The draft path relies on the draft's own parsing, trimming
 * and encoding helpers. The row path only turns nullable columns into text.
 */
package com.beltara.datacollection.export

import com.beltara.datacollection.data.CollectionDraft
import com.beltara.datacollection.data.local.dao.RecordingSessionListRow
import com.beltara.datacollection.util.AgeMonths
import java.time.LocalDate
import java.time.ZoneId

/**
 * Flat snapshot of a recording session's metadata; missing values become empty strings.
 */
data class WebsiteRecordingMeta(
    val patientName: String,
    val ageMonths: Int,
    val chdLabel: String,
    val recordedAtEpochMs: Long,
    val recorderName: String,
    val parentName: String,
    val parentDobIso: String,
    val sex: String = "",
    val city: String = "",
    val medicalRecordId: String = "",
    val weightKg: String = "",
    val birthWeightKg: String = "",
    val gejalaIds: String = "",
    val gejalaNotes: String = "",
    /** Kontak orang tua. */
    val parentPhone: String = "",
    /** Data medis. */
    val motherAge: String = "",
    val gestationalWeeks: String = "",
    val deliveryMethod: String = "",
    val apgarScore1: String = "",
    val apgarScore5: String = "",
    val nicuStay: String = "",
    val nicuDays: String = "",
    val familyChdHistory: String = "",
    val familyChdNotes: String = "",
    val maternalConditions: String = "",
    val maternalConditionNotes: String = "",
    /** Fisik */
    val heightCm: String = "",
    val headCircumferenceCm: String = "",
    val spo2Percent: String = "",
    val heartRateBpm: String = "",
    val bloodPressureSystolic: String = "",
    val bloodPressureDiastolic: String = "",
    val temperatureCelsius: String = "",
    /** Kontekstual */
    val auscultationPosition: String = "",
    val stethoscopeType: String = "",
    val roomNoise: String = "",
    val babyState: String = "",
    val recordingNotes: String = ""
) {
    /**
     * Holds the only two factories shown; both set every constructor parameter explicitly, so none
     * of the data class defaults are used by them.
     */
    companion object {
        /**
         * Maps a CollectionDraft into the record, with the timestamp and recorder name supplied by
         * the caller rather than read from the draft. Numeric fields go through the draft's parsed
         * getters, and a null result becomes an empty string; for example, a parsed weight of 3.5
         * becomes "3.5", and unparseable input that yields null becomes "". Symptom and
         * maternal-condition lists come from the draft's encoded forms, and the free-text notes
         * from its trimmed forms. The result therefore reflects the draft's normalisation, not the
         * raw text typed into the form. Sex, city, phone, delivery method and the contextual
         * fields are copied as they stand. Age in months comes from the draft's total rather than
         * being recomputed from a birth date.
         */
        fun fromDraft(
            draft: CollectionDraft,
            recordedAtEpochMs: Long,
            recorderName: String
        ): WebsiteRecordingMeta = WebsiteRecordingMeta(
            patientName = draft.patientName,
            ageMonths = draft.totalAgeMonths(),
            chdLabel = draft.chdStorageLabel(),
            recordedAtEpochMs = recordedAtEpochMs,
            recorderName = recorderName,
            parentName = draft.parentName,
            parentDobIso = draft.parentDob?.toString().orEmpty(),
            sex = draft.sex,
            city = draft.city,
            medicalRecordId = draft.medicalRecordId,
            weightKg = draft.parsedWeightKg()?.toString().orEmpty(),
            birthWeightKg = draft.parsedBirthWeightKg()?.toString().orEmpty(),
            gejalaIds = draft.encodedGejalaIds(),
            gejalaNotes = draft.trimmedGejalaNotes(),
            parentPhone = draft.parentPhone,
            motherAge = draft.parsedMotherAge()?.toString().orEmpty(),
            gestationalWeeks = draft.parsedGestationalWeeks()?.toString().orEmpty(),
            deliveryMethod = draft.deliveryMethod,
            apgarScore1 = draft.parsedApgar1()?.toString().orEmpty(),
            apgarScore5 = draft.parsedApgar5()?.toString().orEmpty(),
            nicuStay = draft.nicuStay?.toString().orEmpty(),
            nicuDays = draft.parsedNicuDays()?.toString().orEmpty(),
            familyChdHistory = draft.familyChdHistory?.toString().orEmpty(),
            familyChdNotes = draft.trimmedFamilyChdNotes(),
            maternalConditions = draft.encodedMaternalConditionIds(),
            maternalConditionNotes = draft.trimmedMaternalConditionNotes(),
            heightCm = draft.parsedHeightCm()?.toString().orEmpty(),
            headCircumferenceCm = draft.parsedHeadCircumCm()?.toString().orEmpty(),
            spo2Percent = draft.parsedSpo2()?.toString().orEmpty(),
            heartRateBpm = draft.parsedHeartRate()?.toString().orEmpty(),
            bloodPressureSystolic = draft.parsedBpSystolic()?.toString().orEmpty(),
            bloodPressureDiastolic = draft.parsedBpDiastolic()?.toString().orEmpty(),
            temperatureCelsius = draft.parsedTemperature()?.toString().orEmpty(),
            auscultationPosition = draft.auscultationPosition,
            stethoscopeType = draft.stethoscopeType,
            roomNoise = draft.roomNoise,
            babyState = draft.babyState,
            recordingNotes = draft.trimmedRecordingNotes()
        )

        /**
         * Maps a stored session row into the record. Every nullable column collapses to "" through
         * orEmpty, or through toString then orEmpty for non-string columns, so a missing value and
         * an empty stored string end up identical. Age is recomputed from the row's epoch-day
         * birth date and the recording time in epoch milliseconds. That conversion is the only use
         * of the zone parameter, so passing a different zone can shift a recording made near
         * midnight onto another calendar day and change the month count. The parent's birth date
         * is rebuilt from its epoch day with LocalDate, whose toString gives the ISO yyyy-MM-dd
         * form, matching the ISO text the draft path writes.
         */
        fun fromRow(row: RecordingSessionListRow, zone: ZoneId = ZoneId.systemDefault()): WebsiteRecordingMeta = WebsiteRecordingMeta(
            patientName = row.patientName,
            ageMonths = AgeMonths.monthsAtRecording(row.dobEpochDay, row.recordedAtEpochMs, zone),
            chdLabel = row.chdLabel.orEmpty(),
            recordedAtEpochMs = row.recordedAtEpochMs,
            recorderName = row.recorderName,
            parentName = row.parentName.orEmpty(),
            parentDobIso = row.parentDobEpochDay?.let { LocalDate.ofEpochDay(it).toString() }.orEmpty(),
            sex = row.sex.orEmpty(),
            city = row.city.orEmpty(),
            medicalRecordId = row.medicalRecordId.orEmpty(),
            weightKg = row.weightKg?.toString().orEmpty(),
            birthWeightKg = row.birthWeightKg?.toString().orEmpty(),
            gejalaIds = row.gejalaIds.orEmpty(),
            gejalaNotes = row.gejalaNotes.orEmpty(),
            parentPhone = row.parentPhone.orEmpty(),
            motherAge = row.motherAge?.toString().orEmpty(),
            gestationalWeeks = row.gestationalWeeks?.toString().orEmpty(),
            deliveryMethod = row.deliveryMethod.orEmpty(),
            apgarScore1 = row.apgarScore1?.toString().orEmpty(),
            apgarScore5 = row.apgarScore5?.toString().orEmpty(),
            nicuStay = row.nicuStay?.toString().orEmpty(),
            nicuDays = row.nicuDays?.toString().orEmpty(),
            familyChdHistory = row.familyChdHistory?.toString().orEmpty(),
            familyChdNotes = row.familyChdNotes.orEmpty(),
            maternalConditions = row.maternalConditions.orEmpty(),
            maternalConditionNotes = row.maternalConditionNotes.orEmpty(),
            heightCm = row.heightCm?.toString().orEmpty(),
            headCircumferenceCm = row.headCircumferenceCm?.toString().orEmpty(),
            spo2Percent = row.spo2Percent?.toString().orEmpty(),
            heartRateBpm = row.heartRateBpm?.toString().orEmpty(),
            bloodPressureSystolic = row.bloodPressureSystolic?.toString().orEmpty(),
            bloodPressureDiastolic = row.bloodPressureDiastolic?.toString().orEmpty(),
            temperatureCelsius = row.temperatureCelsius?.toString().orEmpty(),
            auscultationPosition = row.auscultationPosition.orEmpty(),
            stethoscopeType = row.stethoscopeType.orEmpty(),
            roomNoise = row.roomNoise.orEmpty(),
            babyState = row.babyState.orEmpty(),
            recordingNotes = row.recordingNotes.orEmpty()
        )
    }
}
