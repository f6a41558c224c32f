/*
 * Returns the shared phase to PREPARE, leaving index and countdown unchanged.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableState

internal class ResetPhaseAction(
    private val phase: MutableState<RecordingPhase>,
) {
    operator fun invoke() {
        phase.value = RecordingPhase.PREPARE
    }
}
