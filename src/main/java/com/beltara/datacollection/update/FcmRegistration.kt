/*
 * Subscribes the device to the update topic, then reports its messaging token to the device
 * registry if an API token is stored; any exception from these steps is caught and discarded by
 * runCatching.
 */
package com.beltara.datacollection.update

import com.google.firebase.messaging.FirebaseMessaging
import com.beltara.datacollection.BeltaRaApplication
import kotlinx.coroutines.tasks.await

object FcmRegistration {
    const val TOPIC = "beltara_app_updates"

    suspend fun sync(app: BeltaRaApplication) {
        runCatching {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC).await()
            val token = FirebaseMessaging.getInstance().token.await()
            val deviceId = app.deviceActivationPreferences.getOrCreateDeviceId()
            val apiToken = app.deviceActivationPreferences.getApiToken()
            // The topic subscription has already happened here, so a device without an API token
            // still receives update pushes but is not registered.
            if (apiToken.isBlank()) return@runCatching
            app.deviceRegistryClient.registerFcmToken(
                deviceId = deviceId,
                fcmToken = token,
                apiToken = apiToken,
            )
        }
    }
}
