/*
 * Builds a LocalDate from picker values, whose month index starts at zero, and otherwise starts
 * the picker thirty years before today.
 */
package com.beltara.datacollection.util

import java.time.LocalDate

object ParentBirthDate {
    fun fromAndroidPicker(year: Int, monthIndex: Int, dayOfMonth: Int): LocalDate = LocalDate.of(year, monthIndex + 1, dayOfMonth)

    fun initialPickerDate(selected: LocalDate?, today: LocalDate): LocalDate = selected ?: today.minusYears(30)
}
