/*
 * Normalizes, stores and labels the maternal-history checkbox IDs. Raw text goes through
 * sanitizeId; decode turns a stored comma-separated value into a set, and encode writes a set back
 * in ALL_IDS order. toggle runs the current set through encode and then decode, so its result is
 * always sanitized. NONE is kept exclusive: decode drops it whenever another ID is present.
 * labelRes, englishLabel and displayLine turn the IDs into resource or English text.
 */
package com.beltara.datacollection.util

import androidx.annotation.StringRes
import com.beltara.datacollection.R
import java.util.Locale

/**
 * Stable IDs for maternal-history checkboxes.
 * Only IDs in [ALL_IDS] are persisted; anything else is dropped.
 */
object MaternalConditions {
    const val NONE = "NONE"
    const val DIABETES = "DIABETES"
    const val HYPERTENSION = "HYPERTENSION"
    const val SMOKING = "SMOKING"
    const val ALCOHOL = "ALCOHOL"
    const val DRUG_USE = "DRUG_USE"
    const val INFECTION = "INFECTION"
    const val LUPUS = "LUPUS"
    const val RUBELLA = "RUBELLA"
    const val MEDICATIONS = "MEDICATIONS"
    const val PREECLAMPSIA = "PREECLAMPSIA"
    const val OBESITY = "OBESITY"
    const val THYROID = "THYROID"
    const val OTHER = "OTHER"

    /**
     * This order sets the order of encode output and of the labels in displayLine.
     */
    val ALL_IDS: List<String> = listOf(
        NONE,
        DIABETES,
        HYPERTENSION,
        SMOKING,
        ALCOHOL,
        DRUG_USE,
        INFECTION,
        LUPUS,
        RUBELLA,
        MEDICATIONS,
        PREECLAMPSIA,
        OBESITY,
        THYROID,
        OTHER,
    )

    private val allowed = ALL_IDS.toSet()

    fun sanitizeId(raw: String): String {
        // Example: " drug-use " becomes "DRUG_USE". Anything not in ALL_IDS after this step
        // becomes "".
        val upper = raw.trim().uppercase(Locale.US).replace(' ', '_').replace('-', '_')
        return if (upper in allowed) upper else ""
    }

    fun decode(raw: String?): Set<String> {
        // Null, empty and whitespace-only input all give an empty set.
        if (raw.isNullOrBlank()) return emptySet()
        // Example: "NONE,diabetes,foo" drops foo as "" and then removes NONE because DIABETES
        // remains, giving {DIABETES}.
        return raw.split(',')
            .map { sanitizeId(it) }
            .filter { it.isNotEmpty() }
            .toSet()
            .let { parsed ->
                if (NONE in parsed && parsed.size > 1) parsed - NONE else parsed
            }
    }

    /** Joins the sanitized IDs in [ALL_IDS] order. */
    fun encode(ids: Set<String>): String {
        // Joining and decoding sanitizes the IDs and applies the NONE rule. Example: {"smoking",
        // "NONE"} encodes as "SMOKING".
        val decoded = decode(ids.joinToString(","))
        return ALL_IDS.filter { it in decoded }.joinToString(",")
    }

    fun toggle(current: Set<String>, id: String): Set<String> {
        val sanitized = sanitizeId(id)
        // An unknown id leaves the selection unchanged apart from normalizing it.
        if (sanitized.isEmpty()) return decode(encode(current))
        val d = decode(encode(current))
        return when (sanitized) {
            // Ticking NONE clears every other choice; unticking it leaves nothing selected.
            NONE -> if (NONE in d) emptySet() else setOf(NONE)
            else -> if (sanitized in d) {
                d - sanitized
            } else {
                (d - NONE) + sanitized
            }
        }
    }

    /**
     * Unrecognized IDs fall back to the "other" label.
     */
    @StringRes
    fun labelRes(id: String): Int = when (sanitizeId(id)) {
        DIABETES -> R.string.maternal_diabetes
        HYPERTENSION -> R.string.maternal_hypertension
        SMOKING -> R.string.maternal_smoking
        ALCOHOL -> R.string.maternal_alcohol
        DRUG_USE -> R.string.maternal_drug_use
        INFECTION -> R.string.maternal_infection
        LUPUS -> R.string.maternal_lupus
        RUBELLA -> R.string.maternal_rubella
        MEDICATIONS -> R.string.maternal_medications
        PREECLAMPSIA -> R.string.maternal_preeclampsia
        OBESITY -> R.string.maternal_obesity
        THYROID -> R.string.maternal_thyroid
        OTHER -> R.string.maternal_other
        NONE -> R.string.maternal_none
        else -> R.string.maternal_other
    }

    /** English label for shareable payloads. */
    fun englishLabel(id: String): String = when (sanitizeId(id)) {
        DIABETES -> "Diabetes"
        HYPERTENSION -> "Hypertension"
        SMOKING -> "Smoking"
        ALCOHOL -> "Alcohol use"
        DRUG_USE -> "Drug use"
        INFECTION -> "Infection"
        LUPUS -> "Lupus (SLE)"
        RUBELLA -> "Rubella"
        MEDICATIONS -> "Teratogenic medications"
        PREECLAMPSIA -> "Preeclampsia"
        OBESITY -> "Obesity"
        THYROID -> "Thyroid disorder"
        OTHER -> "Other"
        NONE -> "None"
        else -> ""
    }

    /**
     * The ids are matched exactly against ALL_IDS and are not sanitized here. Example: {DIABETES,
     * OTHER} with notes " asthma " gives "Diabetes, Other: asthma".
     */
    fun displayLine(ids: Set<String>, otherNotes: String = ""): String {
        val labels = ALL_IDS.filter { it in ids }.map { englishLabel(it) }
        val other = otherNotes.trim()
        return if (OTHER in ids && other.isNotEmpty()) {
            "${labels.joinToString(", ")}: $other"
        } else {
            labels.joinToString(", ")
        }
    }
}
