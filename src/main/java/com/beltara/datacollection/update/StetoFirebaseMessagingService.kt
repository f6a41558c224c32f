/*
 * Handles Firebase messaging callbacks. A rotated token is sent to the device registry on the
 * application scope, but only when an API token is stored. A data message of type app_update
 * raises the update notification through UpdateNotificationHelper.
 */
package com.beltara.datacollection.update

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.beltara.datacollection.BeltaRaApplication
import kotlinx.coroutines.launch

class StetoFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // Registration is skipped unless the application is BeltaRaApplication.
        val app = applicationContext as? BeltaRaApplication ?: return
        // The registry call is launched on the application-wide scope rather than done inline in
        // the callback, and runCatching inside drops any failure.
        app.applicationScope.launch {
            runCatching {
                val deviceId = app.deviceActivationPreferences.getOrCreateDeviceId()
                val apiToken = app.deviceActivationPreferences.getApiToken()
                if (apiToken.isBlank()) return@runCatching
                app.deviceRegistryClient.registerFcmToken(
                    deviceId = deviceId,
                    fcmToken = token,
                    apiToken = apiToken,
                )
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // Messages with any other type, or with no type key, are ignored.
        if (data["type"] != "app_update") {
            return
        }
        // A missing or blank version_name becomes "new", so a payload of just {type=app_update}
        // formats the notification body with "new".
        val versionName = data["version_name"].orEmpty().ifBlank { "new" }
        UpdateNotificationHelper.showUpdateAvailable(this, versionName)
    }
}
