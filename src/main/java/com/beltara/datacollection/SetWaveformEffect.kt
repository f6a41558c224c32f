/*
 * A coroutine block that stores the waveform flag through collectorPreferences, using the value
 * captured when it was constructed.
 */
package com.beltara.datacollection

import kotlinx.coroutines.CoroutineScope

internal class SetWaveformEffect(
    private val app: BeltaRaApplication,
    private val enabled: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        app.collectorPreferences.setWaveformEnabled(enabled)
    }
}
