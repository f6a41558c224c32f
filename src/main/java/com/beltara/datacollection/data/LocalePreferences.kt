package com.beltara.datacollection.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.localeDataStore: DataStore<Preferences> by preferencesDataStore(name = "locale_prefs")

/**
 * DataStore Preferences selection of the app language.
 *
 * Persisted as a single language tag ("id" or "en") under its own DataStore file
 * ("locale_prefs").
 */
class LocalePreferences(context: Context) {

    // Using the application context keeps this from holding an Activity.
    private val dataStore: DataStore<Preferences> = context.applicationContext.localeDataStore

    /**
     * Reactive stream of the persisted language tag, normalized to a supported tag. Without a
     * persisted value it falls back to a device-locale default.
     */
    val languageTagFlow: Flow<String> =
        dataStore.data.map { prefs ->
            normalizeTag(prefs[LANGUAGE_TAG] ?: defaultTagForDevice())
        }

    /** One-shot read of the current language tag. */
    suspend fun getLanguageTag(): String = languageTagFlow.first()

    /** Persists [tag] as the app language tag. */
    suspend fun setLanguageTag(tag: String) {
        // The tag is stored as given, without normalizing. Readers normalize it, so a stored "IN"
        // reads back as "id" and "fr" reads back as "en".
        dataStore.edit { prefs -> prefs[LANGUAGE_TAG] = tag }
    }

    companion object {
        /** Language tag for Indonesian. */
        const val TAG_INDONESIAN = "id"

        /** Language tag for English. */
        const val TAG_ENGLISH = "en"

        /**
         * The key string is what is persisted, so renaming it loses existing selections.
         */
        private val LANGUAGE_TAG = stringPreferencesKey("app_language_tag")

        /**
         * Normalizes a stored or supplied tag to a supported value. Indonesian variants
         * ("id", or the legacy Java "in") map to [TAG_INDONESIAN]; everything else maps to
         * [TAG_ENGLISH].
         */
        fun normalizeTag(tag: String): String = when (tag.lowercase(Locale.ROOT)) {
            // Lowercasing comes first, so "ID" and "In" also map to Indonesian. Any other value,
            // including an empty one, becomes English.
            TAG_INDONESIAN, "in" -> TAG_INDONESIAN
            else -> TAG_ENGLISH
        }

        /** Device-locale default used when there is no persisted preference yet. */
        fun defaultTagForDevice(): String = when (Locale.getDefault().language.lowercase(Locale.ROOT)) {
            // The device language may report Indonesian as the legacy "in", so both codes count as
            // Indonesian here.
            TAG_INDONESIAN, "in" -> TAG_INDONESIAN
            else -> TAG_ENGLISH
        }
    }
}
