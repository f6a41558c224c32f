package com.beltara.datacollection

import androidx.test.core.app.ApplicationProvider
import com.beltara.datacollection.data.DeviceActivationStatus
import kotlinx.coroutines.runBlocking

/**
 * Puts the device behind the activation gate the way an approval leaves it, through the app's own
 * classes: status APPROVED and the given users (username to role), each with password "pw-" + name.
 */
object Gate {
    val app: BeltaRaApplication get() = ApplicationProvider.getApplicationContext()

    fun approve(vararg users: Pair<String, String>) = runBlocking {
        app.deviceActivationPreferences.setActivationStatus(DeviceActivationStatus.APPROVED)
        users.forEach { (name, role) -> app.repository.insertUser(name, "pw-$name", role) }
    }
}
