/*
 * Normalizes a language tag through LocalePreferences and hands it to AppCompatDelegate as the
 * app-wide locale list.
 */
package com.beltara.datacollection.util

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.beltara.datacollection.data.LocalePreferences

object AppLocale {
    fun apply(languageTag: String) {
        val normalized = LocalePreferences.normalizeTag(languageTag)
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(normalized))
    }
}
