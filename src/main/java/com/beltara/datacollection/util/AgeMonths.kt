/*
 * Converts child ages between total months and years/months/weeks parts, bounded to 0..216 months,
 * and derives approximate birth dates or the age in months at recording time. Every input is
 * clamped rather than rejected, except in isValidParts, which only reports whether the parts fit.
 * The weeks part adds at most one month: 2 or 3 weeks round up, while 0 or 1 are dropped.
 */
package com.beltara.datacollection.util

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** Age as years / months / weeks; two or more weeks round up to one extra month. */
object AgeMonths {
    const val MIN = 0
    const val MAX_YEARS = 18
    /**
     * MAX equals MAX_YEARS times 12, so 18 years plus any months or a rounded-up week fails
     * isValidParts.
     */
    const val MAX = 216
    const val DEFAULT_YEARS = 1
    const val DEFAULT_MONTHS_PART = 0
    const val MAX_MONTHS_PART = 11
    const val DEFAULT_WEEKS = 0
    const val MAX_WEEKS = 3
    const val DEFAULT = 12

    fun coerce(months: Int): Int = months.coerceIn(MIN, MAX)

    fun coerceYears(years: Int): Int = years.coerceIn(0, MAX_YEARS)

    fun coerceMonthsPart(months: Int): Int = months.coerceIn(0, MAX_MONTHS_PART)

    fun coerceWeeks(weeks: Int): Int = weeks.coerceIn(0, MAX_WEEKS)

    fun isValidParts(years: Int, months: Int, weeks: Int): Boolean =
        years in 0..MAX_YEARS &&
            months in 0..MAX_MONTHS_PART &&
            weeks in 0..MAX_WEEKS &&
            years * 12 + months + (if (weeks >= 2) 1 else 0) <= MAX

    fun totalMonths(years: Int, months: Int, weeks: Int): Int {
        // Example: 1 year, 11 months and 3 weeks gives 12 + 11 + 1 = 24; each part is clamped
        // first, then the sum is clamped to MAX.
        val extraMonth = if (coerceWeeks(weeks) >= 2) 1 else 0
        return coerce(coerceYears(years) * 12 + coerceMonthsPart(months) + extraMonth)
    }

    fun partsFromTotalMonths(totalMonths: Int): Triple<Int, Int, Int> {
        val total = coerce(totalMonths)
        // Weeks always come back as 0, so a split followed by recombining loses week detail; 30
        // becomes (2, 6, 0).
        return Triple(total / 12, total % 12, 0)
    }

    fun approximateDob(ageMonths: Int, today: LocalDate): LocalDate =
        today.minusMonths(coerce(ageMonths).toLong())

    /**
     * Weeks are subtracted exactly here instead of rounded, so the result can differ from
     * approximateDob(totalMonths(...)).
     */
    fun approximateDob(years: Int, months: Int, weeks: Int, today: LocalDate): LocalDate =
        today
            .minusYears(coerceYears(years).toLong())
            .minusMonths(coerceMonthsPart(months).toLong())
            .minusWeeks(coerceWeeks(weeks).toLong())

    fun monthsAtRecording(
        dobEpochDay: Long,
        recordedAtEpochMs: Long,
        zone: ZoneId = ZoneId.systemDefault()
    ): Int {
        val dob = LocalDate.ofEpochDay(dobEpochDay)
        val recordedDate = Instant.ofEpochMilli(recordedAtEpochMs).atZone(zone).toLocalDate()
        if (dob.isAfter(recordedDate)) return 0
        // MONTHS.between counts only completed months.
        return coerce(ChronoUnit.MONTHS.between(dob, recordedDate).toInt())
    }
}
