/*
 * Defines the fixed vocabulary of symptom ids and converts between a comma-separated stored string
 * and a set of valid ids. All raw text passes through sanitizeId, which uppercases it and turns
 * spaces and hyphens into underscores; anything unknown is dropped. Because decode, encode and
 * toggle all route through that path, NONE is never kept alongside another id. encode writes ids
 * in ALL_IDS order, giving a stable stored string, while labels come either from string resources
 * for the UI or from fixed English text for displayLine.
 */
package com.beltara.datacollection.util

import com.beltara.datacollection.R
import java.util.Locale

/** Possible CHD symptom ids, stored as a comma-separated list. */
object ChdGejala {
    const val NONE = "NONE"
    const val CYANOSIS = "CYANOSIS"
    const val PALLOR = "PALLOR"
    const val FAILURE_TO_THRIVE = "FAILURE_TO_THRIVE"
    const val POOR_FEEDING = "POOR_FEEDING"
    const val SWEATING_ON_FEED = "SWEATING_ON_FEED"
    const val FATIGUE_ON_FEED = "FATIGUE_ON_FEED"
    const val TACHYPNEA = "TACHYPNEA"
    const val RETRACTIONS = "RETRACTIONS"
    const val NASAL_FLARING = "NASAL_FLARING"
    const val GRUNTING = "GRUNTING"
    const val WEAK_OR_ABSENT_CRY = "WEAK_OR_ABSENT_CRY"
    const val HEART_MURMUR = "HEART_MURMUR"
    const val CYANOTIC_SPELLS = "CYANOTIC_SPELLS"
    const val RECURRENT_INFECTION = "RECURRENT_INFECTION"
    const val COLD_EXTREMITIES = "COLD_EXTREMITIES"
    const val EDEMA = "EDEMA"
    const val LETHARGY = "LETHARGY"
    const val IRRITABILITY = "IRRITABILITY"
    const val LOW_BIRTH_WEIGHT = "LOW_BIRTH_WEIGHT"
    const val DELAYED_GROWTH = "DELAYED_GROWTH"
    const val CLUBBING = "CLUBBING"
    const val WEAK_FEMORAL_PULSE = "WEAK_FEMORAL_PULSE"
    const val OTHER = "OTHER"

    /**
     * This order sets both stored and displayed order, with LOW_BIRTH_WEIGHT placed second even
     * though it is declared later; it also defines the allowed set.
     */
    val ALL_IDS = listOf(
        NONE,
        LOW_BIRTH_WEIGHT,
        CYANOSIS,
        PALLOR,
        FAILURE_TO_THRIVE,
        POOR_FEEDING,
        SWEATING_ON_FEED,
        FATIGUE_ON_FEED,
        TACHYPNEA,
        RETRACTIONS,
        NASAL_FLARING,
        GRUNTING,
        WEAK_OR_ABSENT_CRY,
        HEART_MURMUR,
        CYANOTIC_SPELLS,
        RECURRENT_INFECTION,
        COLD_EXTREMITIES,
        EDEMA,
        LETHARGY,
        IRRITABILITY,
        DELAYED_GROWTH,
        CLUBBING,
        WEAK_FEMORAL_PULSE,
        OTHER
    )

    private val allowed = ALL_IDS.toSet()

    fun sanitizeId(raw: String): String {
        // Locale.US keeps uppercasing independent of the device locale; " heart-murmur " becomes
        // HEART_MURMUR, and an unknown id returns an empty string that callers filter out.
        val candidate = raw.trim().uppercase(Locale.US).replace(' ', '_').replace('-', '_')
        return if (candidate in allowed) candidate else ""
    }

    fun decode(raw: String?): Set<String> {
        if (raw.isNullOrBlank()) return emptySet()
        // Blank or null input decodes to an empty set. When NONE appears alongside real symptoms,
        // NONE is dropped, so "NONE,EDEMA" decodes to {EDEMA}.
        return raw.split(',')
            .map(::sanitizeId)
            .filter { it.isNotEmpty() }
            .toSet()
            .let { ids -> if (NONE in ids && ids.size > 1) ids - NONE else ids }
    }

    fun encode(ids: Set<String>): String {
        // Joining and decoding again sanitizes and deduplicates the ids and applies the NONE rule
        // before ordering; {edema, CYANOSIS} encodes to "CYANOSIS,EDEMA".
        val cleaned = decode(ids.joinToString(","))
        return ALL_IDS.filter { it in cleaned }.joinToString(",")
    }

    fun toggle(current: Set<String>, id: String): Set<String> {
        val sanitized = sanitizeId(id)
        // An unknown id leaves the selection unchanged apart from normalizing it.
        if (sanitized.isEmpty()) return decode(encode(current))
        val cur = decode(encode(current))
        // Selecting NONE clears every other id, toggling NONE off yields an empty set, and adding
        // any symptom removes NONE.
        return when {
            sanitized == NONE -> if (NONE in cur) emptySet() else setOf(NONE)
            sanitized in cur -> cur - sanitized
            else -> (cur - NONE) + sanitized
        }
    }

    fun labelRes(id: String): Int = when (sanitizeId(id)) {
        NONE -> R.string.gejala_none
        LOW_BIRTH_WEIGHT -> R.string.gejala_low_birth_weight
        CYANOSIS -> R.string.gejala_cyanosis
        PALLOR -> R.string.gejala_pallor
        FAILURE_TO_THRIVE -> R.string.gejala_failure_to_thrive
        POOR_FEEDING -> R.string.gejala_poor_feeding
        SWEATING_ON_FEED -> R.string.gejala_sweating_on_feed
        FATIGUE_ON_FEED -> R.string.gejala_fatigue_on_feed
        TACHYPNEA -> R.string.gejala_tachypnea
        RETRACTIONS -> R.string.gejala_retractions
        NASAL_FLARING -> R.string.gejala_nasal_flaring
        GRUNTING -> R.string.gejala_grunting
        WEAK_OR_ABSENT_CRY -> R.string.gejala_weak_cry
        HEART_MURMUR -> R.string.gejala_murmur
        CYANOTIC_SPELLS -> R.string.gejala_cyanotic_spells
        RECURRENT_INFECTION -> R.string.gejala_recurrent_infection
        COLD_EXTREMITIES -> R.string.gejala_cold_extremities
        EDEMA -> R.string.gejala_edema
        LETHARGY -> R.string.gejala_lethargy
        IRRITABILITY -> R.string.gejala_irritability
        DELAYED_GROWTH -> R.string.gejala_delayed_growth
        CLUBBING -> R.string.gejala_clubbing
        WEAK_FEMORAL_PULSE -> R.string.gejala_weak_femoral_pulse
        // Unrecognized ids fall through to the Other label instead of failing.
        OTHER -> R.string.gejala_other
        else -> R.string.gejala_other
    }

    /**
     * Fixed English text, independent of the app locale; unknown ids give an empty string.
     */
    fun englishLabel(id: String): String = when (sanitizeId(id)) {
        NONE -> "None observed"
        LOW_BIRTH_WEIGHT -> "Low birth weight"
        CYANOSIS -> "Blue / cyanosis"
        PALLOR -> "Pale"
        FAILURE_TO_THRIVE -> "Skinny / poor weight gain"
        POOR_FEEDING -> "Poor feeding"
        SWEATING_ON_FEED -> "Sweating during feeds"
        FATIGUE_ON_FEED -> "Tires easily when feeding"
        TACHYPNEA -> "Fast or heavy breathing"
        RETRACTIONS -> "Chest retractions"
        NASAL_FLARING -> "Nasal flaring"
        GRUNTING -> "Grunting"
        WEAK_OR_ABSENT_CRY -> "Weak or no cry"
        HEART_MURMUR -> "Heart murmur"
        CYANOTIC_SPELLS -> "Blue spells"
        RECURRENT_INFECTION -> "Recurrent chest infections"
        COLD_EXTREMITIES -> "Cold hands or feet"
        EDEMA -> "Swelling"
        LETHARGY -> "Very sleepy / lethargic"
        IRRITABILITY -> "Irritable"
        DELAYED_GROWTH -> "Delayed growth"
        CLUBBING -> "Clubbed fingers"
        WEAK_FEMORAL_PULSE -> "Weak femoral pulses"
        OTHER -> "Other"
        else -> ""
    }

    fun displayLine(ids: Set<String>, otherNotes: String = ""): String {
        // Labels follow ALL_IDS order, and ids are not sanitized here, so only exact uppercase ids
        // appear. Notes are appended only when OTHER is selected: {OTHER} with "rash" gives
        // "Other: rash".
        val parts = ALL_IDS.filter { it in ids }.map { englishLabel(it) }
        val base = parts.joinToString(", ")
        val notes = otherNotes.trim()
        return if (OTHER in ids && notes.isNotEmpty()) {
            "$base: $notes"
        } else {
            base
        }
    }
}
