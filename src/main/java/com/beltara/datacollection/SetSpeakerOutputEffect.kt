/*
 * A coroutine block that stores the speaker-output flag through collectorPreferences, using the
 * value captured when it was constructed.
 */
package com.beltara.datacollection

import kotlinx.coroutines.CoroutineScope

internal class SetSpeakerOutputEffect(
    private val app: BeltaRaApplication,
    private val enabled: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        app.collectorPreferences.setSpeakerOutput(enabled)
    }
}
