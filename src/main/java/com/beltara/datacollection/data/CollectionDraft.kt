/*
 * Holds one immutable snapshot of a patient data-collection form, where every numeric entry stays
 * a raw String and is parsed on demand into a range-checked number, or null. The with... methods
 * return copies through copy(): toggling a gejala or maternal condition drops its notes once
 * "OTHER" is no longer selected, and age parts are clamped through AgeMonths. canContinueIntake
 * and canContinueConsent gate two separate steps, and canSave needs both plus an answered CHD
 * flag. Optional numeric fields pass when blank but block progress when filled with unparseable or
 * out-of-range text.
 */
package com.beltara.datacollection.data

import com.beltara.datacollection.util.AgeMonths
import com.beltara.datacollection.util.ChdGejala
import com.beltara.datacollection.util.MaternalConditions
import com.beltara.datacollection.util.ParentPhone
import com.beltara.datacollection.util.PatientSex
import java.time.LocalDate

/**
 * Draf pengumpulan data pasien: identitas, gejala, riwayat, tanda vital, dan persetujuan ortu/wali.
 */
data class CollectionDraft(
    val patientName: String = "",
    /** Usia: tahun, sisa bulan, lalu minggu. */
    val ageYears: Int = 1,
    val ageMonthsPart: Int = 0,
    val ageWeeks: Int = 0,
    val sex: String = "",
    val city: String = "",
    /** Nomor rekam medis (opsional). */
    val medicalRecordId: String = "",
    val weightKg: String = "",
    val birthWeightKg: String = "",
    val gejalaIds: Set<String> = emptySet(),
    val gejalaNotes: String = "",
    val motherAge: String = "",
    val gestationalWeeks: String = "",
    val deliveryMethod: String = "",
    val apgarScore1: String = "",
    val apgarScore5: String = "",
    val nicuStay: Boolean? = null,
    val nicuDays: String = "",
    val familyChdHistory: Boolean? = null,
    val familyChdNotes: String = "",
    val maternalConditionIds: Set<String> = emptySet(),
    val maternalConditionNotes: String = "",
    val heightCm: String = "",
    val headCircumferenceCm: String = "",
    val spo2Percent: String = "",
    val heartRateBpm: String = "",
    val bloodPressureSystolic: String = "",
    val bloodPressureDiastolic: String = "",
    val temperatureCelsius: String = "",
    val auscultationPosition: String = "",
    val stethoscopeType: String = "",
    val roomNoise: String = "",
    val babyState: String = "",
    val recordingNotes: String = "",
    val parentName: String = "",
    val parentDob: LocalDate? = null,
    val parentPhone: String = "",
    val hasSignature: Boolean = false,
    val chdPositive: Boolean? = null,
) {
    /**
     * Accepts a comma as decimal separator with inclusive bounds, so "3,2" gives 3.2, "0,3" gives
     * null (below 0.4) and "80" is still accepted.
     */
    fun parsedWeightKg(): Double? = parseKg(weightKg, minKg = 0.4, maxKg = 80.0)

    /**
     * Same parsing as current weight but capped at 8.0, so "9" gives null here while it would pass
     * for weightKg.
     */
    fun parsedBirthWeightKg(): Double? = parseKg(birthWeightKg, minKg = 0.4, maxKg = 8.0)

    /**
     * The selected set is handed to ChdGejala.encode, and that encoded form is what
     * trimmedGejalaNotes decodes again.
     */
    fun encodedGejalaIds(): String = ChdGejala.encode(gejalaIds)

    /** Catatan lain-lain, hanya jika gejala "OTHER" dipilih. */
    fun trimmedGejalaNotes(): String {
        // The "OTHER" check runs on the decoded encoded set rather than on gejalaIds directly;
        // when it matches, notes are trimmed and then capped at 200 characters.
        if (ChdGejala.decode(encodedGejalaIds()).contains("OTHER")) {
            return gejalaNotes.trim().take(200)
        }
        return ""
    }

    fun withGejalaToggled(id: String): CollectionDraft {
        val next = ChdGejala.toggle(gejalaIds, id)
        // Clearing notes when "OTHER" leaves the toggled set keeps stale text from coming back if
        // "OTHER" is picked again later.
        val nextNotes = if (next.contains("OTHER")) gejalaNotes else ""
        return copy(gejalaIds = next, gejalaNotes = nextNotes)
    }

    fun encodedMaternalConditionIds(): String = MaternalConditions.encode(maternalConditionIds)

    /**
     * Mirrors trimmedGejalaNotes for maternal conditions: the round trip goes through
     * MaternalConditions, the cap is 200 characters, and the result is empty unless "OTHER" is
     * present.
     */
    fun trimmedMaternalConditionNotes(): String {
        if (MaternalConditions.decode(encodedMaternalConditionIds()).contains("OTHER")) {
            return maternalConditionNotes.trim().take(200)
        }
        return ""
    }

    /**
     * Same rule as withGejalaToggled: maternalConditionNotes survive only while "OTHER" remains in
     * the toggled set.
     */
    fun withMaternalConditionToggled(id: String): CollectionDraft {
        val next = MaternalConditions.toggle(maternalConditionIds, id)
        val nextNotes = if (next.contains("OTHER")) maternalConditionNotes else ""
        return copy(maternalConditionIds = next, maternalConditionNotes = nextNotes)
    }

    /**
     * Only an explicit true keeps the notes; both false and null (not yet answered) give an empty
     * string.
     */
    fun trimmedFamilyChdNotes(): String {
        return if (familyChdHistory == true) {
            familyChdNotes.trim().take(200)
        } else {
            ""
        }
    }

    /**
     * Unlike the other notes these are returned without any gating, trimmed and capped at 300
     * characters.
     */
    fun trimmedRecordingNotes(): String = recordingNotes.trim().take(300)

    /** Total usia dalam bulan. */
    fun totalAgeMonths(): Int = AgeMonths.totalMonths(ageYears, ageMonthsPart, ageWeeks)

    /** DOB perkiraan dari usia. */
    fun approximateDob(today: LocalDate = LocalDate.now()): LocalDate =
        AgeMonths.approximateDob(ageYears, ageMonthsPart, ageWeeks, today)

    /**
     * Each age part is clamped by AgeMonths on the way in, so out-of-range input does not reach
     * the stored field unchanged.
     */
    fun withAgeYears(years: Int): CollectionDraft = copy(ageYears = AgeMonths.coerceYears(years))

    fun withAgeMonthsPart(months: Int): CollectionDraft =
        copy(ageMonthsPart = AgeMonths.coerceMonthsPart(months))

    fun withAgeWeeks(weeks: Int): CollectionDraft = copy(ageWeeks = AgeMonths.coerceWeeks(weeks))

    /**
     * parseDouble shares parseKg's comma handling and inclusive bounds, so "20" and "120" pass
     * while "19,9" gives null.
     */
    fun parsedHeightCm(): Double? = parseDouble(heightCm, minVal = 20.0, maxVal = 120.0)

    fun parsedHeadCircumCm(): Double? =
        parseDouble(headCircumferenceCm, minVal = 20.0, maxVal = 60.0)

    /** Suhu tubuh bayi (derajat Celcius). */
    fun parsedTemperature(): Double? =
        parseDouble(temperatureCelsius, minVal = 34.0, maxVal = 42.0)

    /** Saturasi oksigen (%). */
    fun parsedSpo2(): Int? = parseInt(spo2Percent, minVal = 50, maxVal = 100)

    /**
     * parseInt does no comma or dot handling, so "120.0" gives null and, if filled, makes
     * canContinueIntake false.
     */
    fun parsedHeartRate(): Int? = parseInt(heartRateBpm, minVal = 40, maxVal = 250)

    fun parsedBpSystolic(): Int? = parseInt(bloodPressureSystolic, minVal = 30, maxVal = 200)

    fun parsedBpDiastolic(): Int? = parseInt(bloodPressureDiastolic, minVal = 10, maxVal = 150)

    fun parsedMotherAge(): Int? = parseInt(motherAge, minVal = 12, maxVal = 60)

    fun parsedGestationalWeeks(): Int? = parseInt(gestationalWeeks, minVal = 20, maxVal = 45)

    fun parsedApgar1(): Int? = parseInt(apgarScore1, minVal = 0, maxVal = 10)

    fun parsedApgar5(): Int? = parseInt(apgarScore5, minVal = 0, maxVal = 10)

    /**
     * Zero is in range, so "0" days is a valid entry distinct from a blank field.
     */
    fun parsedNicuDays(): Int? = parseInt(nicuDays, minVal = 0, maxVal = 365)

    /**
     * Blank means not entered and passes; "abc" or "100" is non-blank but parses to null and
     * fails.
     */
    private fun weightOk(): Boolean =
        weightKg.trim().isEmpty() || parsedWeightKg() != null

    private fun birthWeightOk(): Boolean =
        birthWeightKg.trim().isEmpty() || parsedBirthWeightKg() != null

    /**
     * The parse lambda runs only when raw is non-blank and must parse that same field, otherwise a
     * blank field could be judged by another field's value.
     */
    private fun optionalIntOk(raw: String, parse: () -> Int?): Boolean {
        if (raw.trim().isEmpty()) return true
        return parse() != null
    }

    private fun optionalDoubleOk(raw: String, parse: () -> Double?): Boolean {
        if (raw.trim().isEmpty()) return true
        return parse() != null
    }

    /** Identitas wajib lengkap; ukuran, vital, dan obstetri diperiksa jika diisi. */
    fun canContinueIntake(): Boolean =
        patientName.trim().isNotEmpty() &&
            AgeMonths.isValidParts(ageYears, ageMonthsPart, ageWeeks) &&
            PatientSex.isValid(sex) &&
            city.trim().isNotEmpty() &&
            weightOk() &&
            birthWeightOk() &&
            optionalDoubleOk(heightCm) { parsedHeightCm() } &&
            optionalDoubleOk(headCircumferenceCm) { parsedHeadCircumCm() } &&
            optionalDoubleOk(temperatureCelsius) { parsedTemperature() } &&
            optionalIntOk(spo2Percent) { parsedSpo2() } &&
            optionalIntOk(heartRateBpm) { parsedHeartRate() } &&
            optionalIntOk(bloodPressureSystolic) { parsedBpSystolic() } &&
            optionalIntOk(bloodPressureDiastolic) { parsedBpDiastolic() } &&
            optionalIntOk(motherAge) { parsedMotherAge() } &&
            optionalIntOk(gestationalWeeks) { parsedGestationalWeeks() } &&
            optionalIntOk(apgarScore1) { parsedApgar1() } &&
            optionalIntOk(apgarScore5) { parsedApgar5() } &&
            optionalIntOk(nicuDays) { parsedNicuDays() }

    /** Informed consent ortu/wali. */
    fun canContinueConsent(): Boolean =
        parentName.trim().isNotEmpty() &&
            parentDob != null &&
            ParentPhone.isValid(parentPhone) &&
            hasSignature

    /**
     * chdPositive must be answered, and false counts as an answer; chdStorageLabel maps false and
     * null alike to "NO".
     */
    fun canSave(): Boolean =
        canContinueIntake() &&
            canContinueConsent() &&
            chdPositive != null

    /** Label CHD untuk penyimpanan. */
    fun chdStorageLabel(): String =
        if (chdPositive == true) "YES" else "NO"

    companion object {
        private fun parseKg(raw: String, minKg: Double, maxKg: Double): Double? {
            val t = raw.trim().replace(',', '.')
            if (t.isEmpty()) return null
            val v = t.toDoubleOrNull() ?: return null
            if (v < minKg || v > maxKg) return null
            return v
        }

        private fun parseDouble(raw: String, minVal: Double, maxVal: Double): Double? {
            val t = raw.trim().replace(',', '.')
            if (t.isEmpty()) return null
            val v = t.toDoubleOrNull() ?: return null
            if (v < minVal || v > maxVal) return null
            return v
        }

        /**
         * Input too large for Int makes toIntOrNull return null, so overflowing text is treated
         * like any other bad entry. Bounds are inclusive: with minVal 50 and maxVal 100, "100"
         * passes and "101" gives null.
         */
        private fun parseInt(raw: String, minVal: Int, maxVal: Int): Int? {
            val t = raw.trim()
            if (t.isEmpty()) return null
            val v = t.toIntOrNull() ?: return null
            if (v < minVal || v > maxVal) return null
            return v
        }
    }
}
