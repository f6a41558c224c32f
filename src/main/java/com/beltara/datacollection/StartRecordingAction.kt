/*
 * Begins recording the current letter by refilling the countdown to the full segment duration and
 * switching the shared phase to RECORDING.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class StartRecordingAction(
    private val segmentDuration: Long,
    private val segmentSecondsLeft: MutableLongState,
    private val phase: MutableState<RecordingPhase>,
) {
    operator fun invoke() {
        // Without this reset, a countdown left over from an earlier segment would carry into the
        // new one.
        segmentSecondsLeft.longValue = segmentDuration
        phase.value = RecordingPhase.RECORDING
    }
}
