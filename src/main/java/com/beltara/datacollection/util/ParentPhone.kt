package com.beltara.datacollection.util

/**
 * Indonesian mobile numbers only: starts with 08 (digits-only, no country code)
 * or +62 followed by 9–13 digits.
 * Digits-only length for 08... is 10–13; for +62 version digits start with 62 and total 11–15.
 */
object ParentPhone {
    fun digitsOnly(raw: String): String = raw.filter { it.isDigit() }

    fun isValid(raw: String): Boolean {
        // Only spaces and hyphens are stripped before the prefix check, so "(08..." is rejected.
        val t = raw.trim().replace(" ", "").replace("-", "")
        val d = digitsOnly(t)
        return when {
            // The "62" country code counts toward the digit total
            t.startsWith("+62") -> d.length in 11..15
            // For example, "0812-3456-7890" has 12 digits and is valid.
            t.startsWith("08") -> d.length in 10..13
            else -> false
        }
    }
}
