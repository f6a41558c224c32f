/*
 * Turns a birth date stored as an epoch day and a recording timestamp into a localized age label:
 * whole years plus leftover days, or days alone when the child is under one year old. The
 * timestamp is first converted to a calendar date in the given zone, and a birth date later than
 * that date yields the unknown-age string.
 */
package com.beltara.datacollection.util

import android.content.res.Resources
import com.beltara.datacollection.R
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

object AgeFormatter {
    fun ageAtRecordingLabel(
        resources: Resources,
        dobEpochDay: Long,
        recordedAtEpochMs: Long,
        zoneId: ZoneId = ZoneId.systemDefault()
    ): String {
        val dob = LocalDate.ofEpochDay(dobEpochDay)
        val recordedDate = Instant.ofEpochMilli(recordedAtEpochMs).atZone(zoneId).toLocalDate()
        if (dob.isAfter(recordedDate)) {
            return resources.getString(R.string.chd_unknown)
        }
        val totalDays = ChronoUnit.DAYS.between(dob, recordedDate).toInt()
        val totalYears = ChronoUnit.YEARS.between(dob, recordedDate).toInt()
        return if (totalYears < 1) {
            resources.getQuantityString(R.plurals.age_days, totalDays, totalDays)
        } else {
            // Leftover days are counted from the last birthday rather than by subtracting 365 per
            // year, so leap days never leak into the remainder.
            val afterYears = dob.plusYears(totalYears.toLong())
            val days = ChronoUnit.DAYS.between(afterYears, recordedDate).toInt()
            val yearsText = resources.getQuantityString(R.plurals.age_years, totalYears, totalYears)
            val daysText = resources.getQuantityString(R.plurals.age_days, days, days)
            "$yearsText $daysText"
        }
    }
}
