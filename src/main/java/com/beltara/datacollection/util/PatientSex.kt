/*
 * Maps sex input, in any case and as a full word or single letter, to MALE or FEMALE, or to ""
 * when it is not recognized. isValid and shortLabel both build on that result.
 */
package com.beltara.datacollection.util

import java.util.Locale

/**
 * Patient biological sex (`FEMALE` / `MALE`).
 */
object PatientSex {
    const val MALE = "MALE"
    const val FEMALE = "FEMALE"

    fun sanitize(raw: String): String = when (raw.trim().uppercase(Locale.US)) {
        "MALE", "M" -> MALE
        "FEMALE", "F" -> FEMALE
        else -> ""
    }

    fun isValid(raw: String): Boolean = sanitize(raw).isNotEmpty()

    fun shortLabel(raw: String): String = when (sanitize(raw)) {
        MALE -> "M"
        FEMALE -> "F"
        else -> ""
    }
}
