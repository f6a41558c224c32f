package com.beltara.datacollection

import com.beltara.datacollection.update.FcmRegistration
import kotlinx.coroutines.CoroutineScope

/**
 * One-shot effect that syncs the device's FCM registration; any failure is ignored.
 */
@Suppress("ktlint:standard:function-naming", "UnusedParameter")
internal class FcmSyncEffect(private val app: BeltaRaApplication) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Any exception from the sync is caught and dropped, so a failed registration never
        // reaches the caller.
        runCatching {
            FcmRegistration.sync(app)
        }
    }
}
