/*
 * Moves a session on to the next letter, but only when one is given: it raises the shared index by
 * one, refills the countdown to the full segment duration and returns the phase to PREPARE.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class AdvanceLetterAction(
    private val nextLetter: String?,
    private val segmentDuration: Long,
    private val currentIndex: MutableIntState,
    private val segmentSecondsLeft: MutableLongState,
    private val phase: MutableState<RecordingPhase>,
) {
    operator fun invoke() {
        // Only advance when there is another letter to record.
        if (nextLetter != null) {
            // These are shared Compose state objects, so writing them here updates every
            // composable that reads them.
            currentIndex.intValue += 1
            segmentSecondsLeft.longValue = segmentDuration
            phase.value = RecordingPhase.PREPARE
        }
    }
}
