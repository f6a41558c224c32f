/*
 * Keeps research-template state in the "crf_prefs" DataStore file: the template last used for each
 * user, a device-wide default template, a set of pending new template ids and the time of the last
 * sync. Each getter takes one snapshot of the stored preferences with first(), while the two
 * public Flows keep emitting whenever the file changes. Each setter makes one edit transaction, so
 * every read-modify-write of the pending-id set happens atomically inside that transaction.
 */
package com.beltara.datacollection.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate yields a single DataStore per process for this file name, so
 * every CrfPreferences instance shares the same store.
 */
private val Context.crfDataStore: DataStore<Preferences> by preferencesDataStore(name = "crf_prefs")

/**
 * Stores which Research Template is selected per user, the current device default,
 * the pending new template ids and the last sync time.
 * Backed by DataStore Preferences.
 */
class CrfPreferences(context: Context) {
    private val dataStore: DataStore<Preferences> = context.applicationContext.crfDataStore

    val pendingNewTemplateIdsFlow: Flow<Set<String>> =
        dataStore.data.map { it[PENDING_NEW_TEMPLATE_IDS] ?: emptySet() }

    val deviceDefaultTemplateIdFlow: Flow<String?> =
        dataStore.data.map { it[DEVICE_DEFAULT_TEMPLATE_ID] }

    /**
     * Per-user selection, stored under a key derived from [userId].
     */
    suspend fun getLastUsedTemplateId(userId: String?): String? {
        // The key is built on each call from userId, so a null userId reads the shared key
        // "last_used_template_id_null".
        return dataStore.data.map { it[stringPreferencesKey(lastUsedKey(userId))] }.first()
    }

    suspend fun setLastUsedTemplateId(userId: String?, templateId: String?) {
        dataStore.edit { prefs ->
            val key = stringPreferencesKey(lastUsedKey(userId))
            // Null, empty or whitespace-only ids delete the key instead of storing a blank value.
            val value = templateId?.takeIf { it.isNotBlank() }
            if (value != null) prefs[key] = value else prefs.remove(key)
        }
    }

    suspend fun getDeviceDefaultTemplateId(): String? = deviceDefaultTemplateIdFlow.first()

    suspend fun setDeviceDefaultTemplateId(templateId: String?) {
        dataStore.edit { prefs ->
            val value = templateId?.takeIf { it.isNotBlank() }
            if (value != null) prefs[DEVICE_DEFAULT_TEMPLATE_ID] = value
            else prefs.remove(DEVICE_DEFAULT_TEMPLATE_ID)
        }
    }

    suspend fun getPendingNewTemplateIds(): Set<String> =
        pendingNewTemplateIdsFlow.first()

    suspend fun addPendingNewTemplateIds(ids: Collection<String>) {
        // An empty collection returns early and does not start an edit transaction.
        if (ids.isEmpty()) return
        dataStore.edit { prefs ->
            val current = prefs[PENDING_NEW_TEMPLATE_IDS] ?: emptySet()
            // Set union drops duplicates, for example {"a"} plus ["a","b"] gives {"a","b"}.
            prefs[PENDING_NEW_TEMPLATE_IDS] = current + ids
        }
    }

    suspend fun removePendingNewTemplateId(id: String) {
        dataStore.edit { prefs ->
            val current = prefs[PENDING_NEW_TEMPLATE_IDS] ?: emptySet()
            // Removing an id that is not present writes the unchanged set back.
            prefs[PENDING_NEW_TEMPLATE_IDS] = current - id
        }
    }

    suspend fun clearPendingNewTemplateIds() {
        dataStore.edit { prefs -> prefs.remove(PENDING_NEW_TEMPLATE_IDS) }
    }

    // Returns 0 when no sync time has been stored.
    suspend fun getLastSyncAtMs(): Long =
        dataStore.data.map { it[LAST_SYNC_AT_MS] ?: 0L }.first()

    suspend fun setLastSyncAtMs(epochMs: Long) {
        dataStore.edit { prefs -> prefs[LAST_SYNC_AT_MS] = epochMs }
    }

    companion object {
        private fun lastUsedKey(userId: String?): String =
            "last_used_template_id_$userId"
        private val DEVICE_DEFAULT_TEMPLATE_ID =
            stringPreferencesKey("device_default_template_id")
        private val PENDING_NEW_TEMPLATE_IDS =
            stringSetPreferencesKey("pending_new_template_ids")
        private val LAST_SYNC_AT_MS = longPreferencesKey("last_sync_at_ms")
    }
}
