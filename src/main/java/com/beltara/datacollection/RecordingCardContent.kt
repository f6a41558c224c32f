/*
 * Renders the text of the recording card: a bold title with the current letter, a status line
 * chosen by the shared recording phase, and a dimmed line with the patient and recorder ids.
 * Phase, countdown and index are Compose state objects passed in from outside, so reading them
 * here makes the card recompose whenever the actions that write them change the phase or tick the
 * countdown. The other values are fixed for each instance.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class RecordingCardContent(
    private val currentLetter: String,
    private val segmentDuration: Long,
    private val letters: List<String>,
    private val patientName: String,
    private val recorderUserId: String,
    private val phase: MutableState<RecordingPhase>,
    private val segmentSecondsLeft: MutableLongState,
    private val currentIndex: MutableIntState,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = stringResource(R.string.current_point, currentLetter),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
            )
            // The when has no else branch, so as an expression it must cover every RecordingPhase
            // value, giving one string per phase.
            Text(
                text =
                    when (phase.value) {
                        RecordingPhase.PREPARE ->
                            stringResource(R.string.prepare_letter, currentLetter)
                        // Both seconds left and the full duration are passed, so with 10 as the
                        // duration the text might read as 7 of 10.
                        RecordingPhase.RECORDING ->
                            stringResource(
                                R.string.recording_letter,
                                currentLetter,
                                segmentSecondsLeft.longValue,
                                segmentDuration,
                            )
                        RecordingPhase.REST -> {
                            // Announce the letter that follows the break, if any.
                            val next = letters.getOrNull(currentIndex.intValue + 1)
                            stringResource(
                                R.string.rest_break,
                                next ?: stringResource(R.string.chd_unknown),
                            )
                        }
                        RecordingPhase.COMPLETE -> stringResource(R.string.finishing)
                    },
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
            )
            // A blank or whitespace-only name falls back to the unknown placeholder, while the
            // recorder id is shown as given.
            val patientLabel = patientName.ifBlank { stringResource(R.string.chd_unknown) }
            Text(
                text =
                    stringResource(
                        R.string.patient_recorder_ids,
                        patientLabel,
                        recorderUserId,
                    ),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.75f),
            )
        }
    }
}
