/*
 * Turns free-text recording metadata from a WebsiteRecordingMeta into normalized strings for a
 * website upload form, a catalog title and WAV archive entry names, and checks a byte header for
 * the RIFF/WAVE signature. formFields is the main entry point. It calls catalogTitle, which reuses
 * sanitizeTitle, sanitizeChd and utcDate, so the title and the separate form fields share one
 * normalization. Numeric and enum-like inputs are parsed and range-checked, and any value that
 * fails to parse or falls outside the accepted set becomes an empty string instead of an error.
 * The object holds no mutable state, so the calls can be made in any order.
 */
package com.beltara.datacollection.export

import com.beltara.datacollection.util.AgeMonths
import com.beltara.datacollection.util.ChdGejala
import com.beltara.datacollection.util.MaternalConditions
import com.beltara.datacollection.util.ParentPhone
import com.beltara.datacollection.util.PatientSex

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Helpers that sanitize recording metadata into website upload form fields and file names. */
object WebsiteRecordingUpload {

    /** Default website page listing the recordings. */
    const val DEFAULT_PAGE = "https://recordings-site.example/recordings.html"

    /**
     * Default length cap for names; the note fields pass 200 or 300 instead.
     */
    private const val TITLE_MAX = 120

    fun sanitizeTitle(raw: String, max: Int = TITLE_MAX): String {
        // Any character other than letters, digits, space, ".", "_", "|" and "-" becomes a space.
        // Runs of whitespace then collapse to one space before trimming and the cut at max
        // characters (120 unless a notes field asks for more).
        val cleaned = raw
            .replace(Regex("[^\\p{L}\\p{N} ._|-]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
            .take(max)
        // If cleaning leaves nothing (for example "@@##" turns into spaces and then trims to
        // empty), the fixed default title comes back, so the result is never blank.
        return cleaned.ifBlank { "APTM heart sound" }
    }

    /** Like [sanitizeTitle], but yields an empty string instead of the default title. */
    private fun sanitizeOptionalName(raw: String, max: Int = TITLE_MAX): String =
        sanitizeTitle(raw, max).let { if (it == "APTM heart sound") "" else it }

    /**
     * Matching ignores case and surrounding spaces, so " yes " gives "YES". Any other text,
     * including an empty string, gives "UNKNOWN", which means the field always holds one of four
     * fixed values.
     */
    fun sanitizeChd(raw: String): String = when (raw.trim().uppercase()) {
        "YES" -> "YES"
        "NO" -> "NO"
        "INCONCLUSIVE" -> "INCONCLUSIVE"
        else -> "UNKNOWN"
    }

    /**
     * Falls back to "UNKNOWN" only when PatientSex.sanitize returns a blank string.
     */
    fun sanitizeSex(raw: String): String =
        PatientSex.sanitize(raw).ifBlank { "UNKNOWN" }

    /**
     * Decoding and then re-encoding stores the ids in whatever form ChdGejala.encode emits, not
     * the raw text as typed.
     */
    fun sanitizeGejala(raw: String): String = ChdGejala.encode(ChdGejala.decode(raw))

    /**
     * Uses the same decode-then-encode pass as sanitizeGejala, but with MaternalConditions.
     */
    fun sanitizeMaternalConditions(raw: String): String = MaternalConditions.encode(MaternalConditions.decode(raw))

    fun utcDate(recordedAtEpochMs: Long): String {
        // Building a new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe. Locale.US keeps the digits ASCII.
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // The date is the UTC calendar day, not the device's local day. For example, 0 ms formats
        // as "1970-01-01" in every time zone.
        fmt.timeZone = TimeZone.getTimeZone("UTC")
        return fmt.format(Date(recordedAtEpochMs))
    }

    /**
     * Joins the parts with " | ", for example "Ana | 6 months | CHD YES | 1970-01-01". The sex
     * part is left out when PatientSex.shortLabel returns an empty string, and a blank name shows
     * as the default title.
     */
    fun catalogTitle(meta: WebsiteRecordingMeta): String {
        val patient = sanitizeTitle(meta.patientName)
        val age = AgeMonths.coerce(meta.ageMonths)
        val chd = sanitizeChd(meta.chdLabel)
        val sex = PatientSex.shortLabel(meta.sex)
        val date = utcDate(meta.recordedAtEpochMs)
        return buildList {
            add(patient)
            if (sex.isNotEmpty()) add(sex)
            add("$age months")
            add("CHD $chd")
            add(date)
        }.joinToString(" | ")
    }

    fun formFields(meta: WebsiteRecordingMeta): Map<String, String> {
        // Comma decimals are accepted, so "3,25" becomes 3.25. Values that don't parse, or that
        // fall outside 0.4 to 80 kg, become null and are later sent as an empty field.
        val weightKg = meta.weightKg.trim().replace(',', '.').toDoubleOrNull()
            ?.takeIf { it >= 0.4 && it <= 80.0 }
        // Same parsing as weightKg, with a narrower upper bound of 8 kg.
        val birthWeightKg = meta.birthWeightKg.trim().replace(',', '.').toDoubleOrNull()
            ?.takeIf { it >= 0.4 && it <= 8.0 }
        // Capped at 200 characters. Blank input yields an empty string, not the default title, and
        // so does text that sanitizes to exactly the default title.
        val gejalaNotes = sanitizeOptionalName(meta.gejalaNotes, 200)
        val parentPhone = ParentPhone.digitsOnly(meta.parentPhone)
        val motherAge = meta.motherAge.trim().toIntOrNull()?.takeIf { it in 12..60 }
        val gestationalWeeks = meta.gestationalWeeks.trim().toIntOrNull()?.takeIf { it in 20..45 }
        // Only the listed values survive, after uppercasing: "c_section" becomes "C_SECTION",
        // while "caesarean" becomes "".
        val deliveryMethod = meta.deliveryMethod.trim().uppercase()
            .takeIf { it in listOf("NORMAL", "C_SECTION", "VACUUM", "FORCEPS") }
            .orEmpty()
        val apgar1 = meta.apgarScore1.trim().toIntOrNull()?.takeIf { it in 0..10 }
        val apgar5 = meta.apgarScore5.trim().toIntOrNull()?.takeIf { it in 0..10 }
        // Accepts only "true" or "false" in any case; input such as "yes" becomes "".
        val nicuStay = meta.nicuStay.trim().lowercase()
            .takeIf { it in listOf("true", "false") }
            .orEmpty()
        val nicuDays = meta.nicuDays.trim().toIntOrNull()?.takeIf { it in 0..365 }
        val familyChdHistory = meta.familyChdHistory.trim().lowercase()
            .takeIf { it in listOf("true", "false") }
            .orEmpty()
        val familyChdNotes = sanitizeOptionalName(meta.familyChdNotes, 200)
        val maternalConditionNotes = sanitizeOptionalName(meta.maternalConditionNotes, 200)
        // Every range check here is inclusive at both ends, so 20.0 and 120.0 are both kept.
        val heightCm = meta.heightCm.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it in 20.0..120.0 }
        val headCircumferenceCm = meta.headCircumferenceCm.trim().replace(',', '.').toDoubleOrNull()
            ?.takeIf { it in 20.0..60.0 }
        val spo2Percent = meta.spo2Percent.trim().toIntOrNull()?.takeIf { it in 50..100 }
        val heartRateBpm = meta.heartRateBpm.trim().toIntOrNull()?.takeIf { it in 40..250 }
        val bloodPressureSystolic = meta.bloodPressureSystolic.trim().toIntOrNull()?.takeIf { it in 30..200 }
        val bloodPressureDiastolic = meta.bloodPressureDiastolic.trim().toIntOrNull()?.takeIf { it in 10..150 }
        val temperatureCelsius = meta.temperatureCelsius.trim().replace(',', '.').toDoubleOrNull()
            ?.takeIf { it in 34.0..42.0 }
        val auscultationPosition = meta.auscultationPosition.trim().uppercase()
            .takeIf { it in listOf("SUPINE", "LEFT_LATERAL", "SITTING", "HELD") }
            .orEmpty()
        val stethoscopeType = meta.stethoscopeType.trim().uppercase()
            .takeIf { it in listOf("DIGITAL", "ACOUSTIC", "ELECTRONIC", "OTHER") }
            .orEmpty()
        val roomNoise = meta.roomNoise.trim().uppercase()
            .takeIf { it in listOf("QUIET", "MODERATE", "NOISY") }
            .orEmpty()
        val babyState = meta.babyState.trim().uppercase()
            .takeIf { it in listOf("CALM", "SLEEPING", "CRYING", "FEEDING", "FUSSY") }
            .orEmpty()
        val recordingNotes = sanitizeOptionalName(meta.recordingNotes, 300)
        // Every key is always present in the map. Missing or rejected inputs appear as empty
        // strings instead of being dropped, and parentDob keeps only its first ten characters
        // without any format check.
        return mapOf(
            "title" to catalogTitle(meta),
            "patientName" to sanitizeOptionalName(meta.patientName),
            "ageMonths" to AgeMonths.coerce(meta.ageMonths).toString(),
            "chdLabel" to sanitizeChd(meta.chdLabel),
            "recordedAt" to utcDate(meta.recordedAtEpochMs),
            "recorderName" to sanitizeOptionalName(meta.recorderName),
            "parentName" to sanitizeOptionalName(meta.parentName),
            "parentDob" to meta.parentDobIso.trim().take(10),
            "sex" to sanitizeSex(meta.sex),
            "city" to sanitizeOptionalName(meta.city),
            "medicalRecordId" to sanitizeOptionalName(meta.medicalRecordId),
            "weightKg" to (weightKg?.toString() ?: ""),
            "birthWeightKg" to (birthWeightKg?.toString() ?: ""),
            "gejala" to sanitizeGejala(meta.gejalaIds),
            "gejalaNotes" to gejalaNotes.take(200),
            "parentPhone" to if (meta.parentPhone.trim().replace(" ", "").replace("-", "").startsWith("+")) {
                "+$parentPhone"
            } else {
                // When the raw number starts with "+" once spaces and hyphens are removed, the "+"
                // is put back in front of whatever ParentPhone.digitsOnly returned. Otherwise that
                // result is sent unchanged.
                parentPhone
            },
            "motherAge" to (motherAge?.toString() ?: ""),
            "gestationalWeeks" to (gestationalWeeks?.toString() ?: ""),
            "deliveryMethod" to deliveryMethod,
            "apgarScore1" to (apgar1?.toString() ?: ""),
            "apgarScore5" to (apgar5?.toString() ?: ""),
            "nicuStay" to nicuStay,
            "nicuDays" to (nicuDays?.toString() ?: ""),
            "familyChdHistory" to familyChdHistory,
            "familyChdNotes" to familyChdNotes,
            "maternalConditions" to sanitizeMaternalConditions(meta.maternalConditions),
            "maternalConditionNotes" to maternalConditionNotes,
            "heightCm" to (heightCm?.toString() ?: ""),
            "headCircumferenceCm" to (headCircumferenceCm?.toString() ?: ""),
            "spo2Percent" to (spo2Percent?.toString() ?: ""),
            "heartRateBpm" to (heartRateBpm?.toString() ?: ""),
            "bloodPressureSystolic" to (bloodPressureSystolic?.toString() ?: ""),
            "bloodPressureDiastolic" to (bloodPressureDiastolic?.toString() ?: ""),
            "temperatureCelsius" to (temperatureCelsius?.toString() ?: ""),
            "auscultationPosition" to auscultationPosition,
            "stethoscopeType" to stethoscopeType,
            "roomNoise" to roomNoise,
            "babyState" to babyState,
            "recordingNotes" to recordingNotes.take(300),
        )
    }

    /**
     * Builds the archive entry name from the title and id. The id keeps only ASCII letters,
     * digits, "_" and "-", and becomes "clip" if nothing is left. The title has its spaces turned
     * into underscores, so "Ana | 6 months" with id "a1/b2" gives "Ana_|_6_months-a1b2.wav".
     */
    fun zipEntryName(title: String, id: String): String {
        val shortId = id.replace(Regex("[^A-Za-z0-9_-]"), "").ifBlank { "clip" }
        val base = sanitizeTitle(title).replace(' ', '_')
        return "$base-$shortId.wav"
    }

    /** Checks for the RIFF/WAVE magic in the first 12 bytes. */
    fun looksLikeWav(header: ByteArray): Boolean {
        // A header shorter than 12 bytes cannot hold both tags, and returning early here also
        // keeps the index reads below in bounds.
        if (header.size < 12) return false
        // Bytes 4 to 7 are skipped because they hold the RIFF chunk size, not part of the
        // signature.
        return header[0] == 'R'.code.toByte() &&
            header[1] == 'I'.code.toByte() &&
            header[2] == 'F'.code.toByte() &&
            header[3] == 'F'.code.toByte() &&
            header[8] == 'W'.code.toByte() &&
            header[9] == 'A'.code.toByte() &&
            header[10] == 'V'.code.toByte() &&
            header[11] == 'E'.code.toByte()
    }
}
