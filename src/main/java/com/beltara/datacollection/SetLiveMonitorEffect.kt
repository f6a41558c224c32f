/*
 * A coroutine block that stores the live-monitor flag through the application's
 * collectorPreferences, using the value fixed at construction.
 */
package com.beltara.datacollection

import kotlinx.coroutines.CoroutineScope

internal class SetLiveMonitorEffect(
    private val app: BeltaRaApplication,
    private val enabled: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        app.collectorPreferences.setLiveMonitorEnabled(enabled)
    }
}
