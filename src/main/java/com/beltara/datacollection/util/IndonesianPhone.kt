/*
 * Reshapes typed phone numbers into local 08 or international +62 form and checks them against two
 * patterns. sanitizeInput only reformats and truncates the text; isValid is the separate length
 * and prefix check.
 */
package com.beltara.datacollection.util

/**
 * Indonesian mobile numbers as typed by the user.
 * Stored values must start with `08…` or `+62…` (no `62` without `+` prefix).
 */
object IndonesianPhone {
    private val VALID_08 = Regex("^08[0-9]{8,11}$")
    /**
     * The local form allows 10 to 13 characters and the +62 form 11 to 15, the latter matching the
     * 15-character cap in sanitizeInput.
     */
    private val VALID_62 = Regex("^\\+62[0-9]{8,12}$")

    fun sanitizeInput(input: String): String {
        val trimmed = input.trim()
        if (trimmed.isEmpty()) return ""
        if (trimmed.startsWith("+")) {
            val rest = trimmed.drop(1).filter { it.isDigit() }
            val full = "+$rest"
            return when {
                full.startsWith("+62") -> full.take(15)
                // Any other country code is rewritten as +62 followed by the typed digits: "+1234"
                // becomes "+621234".
                full.length > 1 -> "+62${full.drop(1).take(12)}".take(15)
                else -> full.take(15)
            }
        }
        val digits = trimmed.filter { it.isDigit() }
        return when {
            // A bare 62 gains a plus, and a leading 8 gains a 0, so "812345" becomes "0812345".
            digits.startsWith("62") -> "+$digits".take(15)
            digits.startsWith("8") -> "0$digits".take(14)
            digits.startsWith("0") -> digits.take(14)
            else -> digits.take(14)
        }
    }

    fun isValid(input: String): Boolean {
        val trimmed = input.trim()
        return VALID_08.matches(trimmed) || VALID_62.matches(trimmed)
    }
}
