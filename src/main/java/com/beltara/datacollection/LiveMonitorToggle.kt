/*
 * Turns a switch callback into a fire-and-forget write. Each toggle launches SetLiveMonitorEffect
 * in the given scope, so invoke returns before the preference is stored.
 */
package com.beltara.datacollection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LiveMonitorToggle(
    private val scope: CoroutineScope,
    private val app: BeltaRaApplication,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        scope.launch(
            block = SetLiveMonitorEffect(
                app = app,
                enabled = enabled,
            ),
        )
    }
}
