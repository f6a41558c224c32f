/*
 * Persists device activation data in the "device_activation_prefs" DataStore file: a generated
 * device id, activation status, label, admin username, a pending admin password, the API token and
 * three timestamps or counters. Each getter reads one snapshot with first() and falls back to an
 * empty string, 0 or UNREGISTERED when nothing is stored. Setters trim strings where noted, and
 * nullable setters remove their key instead of storing empty values.
 */
package com.beltara.datacollection.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.deviceDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "device_activation_prefs",
)

class DeviceActivationPreferences(context: Context) {
    private val dataStore: DataStore<Preferences> = context.applicationContext.deviceDataStore

    suspend fun getOrCreateDeviceId(): String {
        // Returns the stored id when it is not blank; otherwise it creates an id, saves it and
        // returns that new id.
        val saved = dataStore.data.map { it[DEVICE_ID] }.first()
        if (!saved.isNullOrBlank()) return saved
        // A UUID string has 36 characters, including 4 dashes, so removing the dashes leaves a
        // 32-character hex id.
        val generated = UUID.randomUUID().toString().replace("-", "")
        dataStore.edit { it[DEVICE_ID] = generated }
        return generated
    }

    suspend fun getActivationStatus(): DeviceActivationStatus {
        // The status is saved under its enum name, and fromStorage maps a missing or unrecognized
        // value to UNREGISTERED.
        return DeviceActivationStatus.fromStorage(dataStore.data.map { it[ACTIVATION_STATUS] }.first())
    }

    suspend fun setActivationStatus(status: DeviceActivationStatus) {
        dataStore.edit { it[ACTIVATION_STATUS] = status.name }
    }

    suspend fun getDeviceLabel(): String = dataStore.data.map { it[DEVICE_LABEL] }.first().orEmpty()

    suspend fun setDeviceLabel(label: String) {
        // The label is trimmed, so "  Lab 1 " is stored as "Lab 1".
        dataStore.edit { it[DEVICE_LABEL] = label.trim() }
    }

    suspend fun getRegisteredAdminUsername(): String {
        return dataStore.data.map { it[ADMIN_USERNAME] }.first().orEmpty()
    }

    suspend fun setRegisteredAdminUsername(username: String) {
        dataStore.edit { it[ADMIN_USERNAME] = username.trim() }
    }

    suspend fun getPendingAdminPassword(): String? {
        return dataStore.data.map { it[PENDING_ADMIN_PASSWORD] }.first()
    }

    suspend fun setPendingAdminPassword(password: String?) {
        dataStore.edit {
            // A null or empty password removes the key, and a whitespace-only password is stored
            // as given without trimming.
            if (!password.isNullOrEmpty()) it[PENDING_ADMIN_PASSWORD] = password
            else it.remove(PENDING_ADMIN_PASSWORD)
        }
    }

    suspend fun getApiToken(): String = dataStore.data.map { it[API_TOKEN] }.first().orEmpty()

    suspend fun setApiToken(token: String?) {
        dataStore.edit {
            // Unlike the password, a blank token removes the key, and any other token is trimmed
            // before it is stored.
            if (!token.isNullOrBlank()) it[API_TOKEN] = token.trim()
            else it.remove(API_TOKEN)
        }
    }

    suspend fun getLastSeenWhatsNewVersion(): Int {
        // Returns 0 when no version has been recorded.
        return dataStore.data.map { it[LAST_SEEN_WHATS_NEW] ?: 0 }.first()
    }

    suspend fun setLastSeenWhatsNewVersion(versionCode: Int) {
        dataStore.edit { it[LAST_SEEN_WHATS_NEW] = versionCode }
    }

    suspend fun getLastUpdateCheckEpochMs(): Long {
        return dataStore.data.map { it[LAST_UPDATE_CHECK_MS] ?: 0L }.first()
    }

    suspend fun setLastUpdateCheckEpochMs(epochMs: Long) {
        dataStore.edit { it[LAST_UPDATE_CHECK_MS] = epochMs }
    }

    suspend fun getLastHeartbeatEpochMs(): Long {
        // Returns 0 when no heartbeat time has been stored.
        return dataStore.data.map { it[LAST_HEARTBEAT_MS] ?: 0L }.first()
    }

    suspend fun setLastHeartbeatEpochMs(epochMs: Long) {
        dataStore.edit { it[LAST_HEARTBEAT_MS] = epochMs }
    }

    companion object {
        private val DEVICE_ID = stringPreferencesKey("device_id")
        private val ACTIVATION_STATUS = stringPreferencesKey("activation_status")
        private val DEVICE_LABEL = stringPreferencesKey("device_label")
        private val ADMIN_USERNAME = stringPreferencesKey("admin_username")
        private val PENDING_ADMIN_PASSWORD =
            stringPreferencesKey("pending_admin_password")
        private val API_TOKEN = stringPreferencesKey("device_api_token")
        private val LAST_SEEN_WHATS_NEW =
            intPreferencesKey("last_seen_whats_new_version")
        private val LAST_UPDATE_CHECK_MS =
            longPreferencesKey("last_update_check_ms")
        private val LAST_HEARTBEAT_MS =
            longPreferencesKey("last_heartbeat_ms")
    }
}
