/*
 * A switch callback that launches SetSpeakerOutputEffect in the given scope on each change. The
 * write happens asynchronously, so invoke returns at once.
 */
package com.beltara.datacollection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SpeakerOutputToggle(
    private val scope: CoroutineScope,
    private val app: BeltaRaApplication,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        scope.launch(
            block = SetSpeakerOutputEffect(
                app = app,
                enabled = enabled,
            ),
        )
    }
}
