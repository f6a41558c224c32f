/*
 * Keeps collector settings and session values in one Preferences DataStore, offering them as flows
 * and as one-shot suspend reads. The three boolean toggles fall back to defaults when unset:
 * speaker output and live monitor off, waveform on. The two string values have no flows and are
 * read once through first(). Every setter goes through edit, which applies the change atomically,
 * and the string setters delete their key instead of storing a null or blank value.
 */
package com.beltara.datacollection.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Declared once at top level so every instance shares one DataStore for this file name, since
 * preferencesDataStore allows only one active store per file in a process.
 */
private val Context.collectorDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "collector_prefs"
)

class CollectorPreferences(
    context: Context,
) {
    // Uses the application context so the instance never holds an Activity or other short-lived
    // context.
    private val dataStore = context.applicationContext.collectorDataStore

    val speakerOutputFlow: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[SPEAKER_OUTPUT] ?: false
    }

    val liveMonitorFlow: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[LIVE_MONITOR] ?: false
    }

    val waveformEnabledFlow: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[WAVEFORM_ENABLED] ?: true
    }

    // first() suspends until the current stored value is available, then stops collecting, so
    // callers get a snapshot rather than updates.
    suspend fun getSpeakerOutput(): Boolean = speakerOutputFlow.first()

    suspend fun getLiveMonitorEnabled(): Boolean = liveMonitorFlow.first()

    suspend fun getWaveformEnabled(): Boolean = waveformEnabledFlow.first()

    suspend fun getSessionUsername(): String? =
        dataStore.data.map { prefs -> prefs[SESSION_USERNAME] }.first()

    suspend fun getPendingRoute(): String? =
        dataStore.data.map { prefs -> prefs[PENDING_ROUTE] }.first()

    suspend fun setSpeakerOutput(enabled: Boolean) {
        dataStore.edit { prefs ->
            prefs[SPEAKER_OUTPUT] = enabled
        }
    }

    suspend fun setLiveMonitorEnabled(enabled: Boolean) {
        dataStore.edit { prefs ->
            prefs[LIVE_MONITOR] = enabled
        }
    }

    suspend fun setWaveformEnabled(enabled: Boolean) {
        dataStore.edit { prefs ->
            prefs[WAVEFORM_ENABLED] = enabled
        }
    }

    // Null, empty or whitespace-only input removes the key; passing "  " clears it, and
    // getSessionUsername then returns null.
    suspend fun setSessionUsername(username: String?) {
        dataStore.edit { prefs ->
            if (username.isNullOrBlank()) {
                prefs.remove(SESSION_USERNAME)
            } else {
                prefs[SESSION_USERNAME] = username
            }
        }
    }

    suspend fun setPendingRoute(route: String?) {
        dataStore.edit { prefs ->
            if (route.isNullOrBlank()) {
                prefs.remove(PENDING_ROUTE)
            } else {
                prefs[PENDING_ROUTE] = route
            }
        }
    }

    companion object {
        private val SPEAKER_OUTPUT = booleanPreferencesKey("speaker_output")
        private val LIVE_MONITOR = booleanPreferencesKey("live_monitor")
        private val WAVEFORM_ENABLED = booleanPreferencesKey("waveform_enabled")
        private val SESSION_USERNAME = stringPreferencesKey("session_username")
        /**
         * The stored key name is what persists on disk; renaming it would leave values saved under
         * the old name unreadable.
         */
        private val PENDING_ROUTE = stringPreferencesKey("pending_route_after_locale")
    }
}
