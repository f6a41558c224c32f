/*
 * A switch callback that launches SetWaveformEffect in the given scope on each change. Invoke
 * returns before the preference is written.
 */
package com.beltara.datacollection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WaveformToggle(
    private val scope: CoroutineScope,
    private val app: BeltaRaApplication,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        scope.launch(
            block = SetWaveformEffect(
                app = app,
                enabled = enabled,
            ),
        )
    }
}
