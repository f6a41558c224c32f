/*
 * Shows a screening session's recording as a three-stage flow of review, analysis and result, with
 * the stage held in Compose state. On entry it measures each protocol segment from the audio file,
 * and analysis is enabled only once every segment has a quality entry. The analysis stage runs a
 * timed loop that drives the progress indicators, then fills the result from the demo engine with
 * a time-seeded random source. The result cards show the overall label, the probabilities and each
 * segment, and the redo and complete callbacks return control to the caller.
 */
package com.beltara.datacollection.ui.screening

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltara.datacollection.R
import com.beltara.datacollection.audio.AptmProtocol
import com.beltara.datacollection.audio.HeartSoundProcessor
import com.beltara.datacollection.audio.SignalQuality
import com.beltara.datacollection.ml.AptmSegmentResult
import com.beltara.datacollection.ml.ChdPredictor
import com.beltara.datacollection.ml.DemoScreeningEngine
import com.beltara.datacollection.ml.ScreeningLabel
import com.beltara.datacollection.ml.ScreeningSessionResult
import com.beltara.datacollection.ui.preparedPlayerOrNull
import java.io.File
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.delay

@Composable
fun ScreeningDiagnosisScreen(
    audioPath: String?,
    recordingQualities: Map<String, SignalQuality>,
    predictor: ChdPredictor,
    onRedo: () -> Unit,
    onComplete: (ScreeningSessionResult) -> Unit,
    scaffold: @Composable (
        title: String,
        content: @Composable () -> Unit,
    ) -> Unit,
) {
    // Held as a state object as well as a delegate so the start button can receive the holder
    // itself rather than a snapshot of the current stage.
    val stageState = remember { mutableStateOf(DiagnosisStage.REVIEW) }
    var stage by stageState
    var error by remember { mutableStateOf<String?>(null) }
    var result by remember { mutableStateOf<ScreeningSessionResult?>(null) }
    // Starts from the caller's qualities so the start button has a value to gate on before the
    // per-segment measurement finishes, or if the file turns out to be missing.
    var segmentQualities by remember { mutableStateOf(recordingQualities) }
    var analysisElapsedSec by remember { mutableFloatStateOf(0f) }
    // The analysis duration in milliseconds. The loop reads it on every tick, so a change to this
    // state during analysis moves the end point.
    val analysisTargetState = remember { mutableLongStateOf(6500L) }
    var analysisTargetMs by analysisTargetState
    val analysisProgressState = remember { mutableFloatStateOf(0f) }
    var analysisProgress by analysisProgressState

    // Keyed on the path, so a new recording clears the stage, the error, the result and the
    // progress before it is measured again.
    LaunchedEffect(audioPath) {
        stage = DiagnosisStage.REVIEW
        error = null
        result = null
        analysisElapsedSec = 0f
        analysisProgress = 0f
        val file = audioPath?.let { File(it) }
        // A null path and a path to a missing file both give the same error code. segmentQualities
        // then keeps the caller's map.
        if (file == null || !file.exists()) {
            error = "missing_audio"
            return@LaunchedEffect
        }
        // Measures one quality per protocol letter, passing the letter's index as the segment
        // number. Because toMap keeps only the last entry for a repeated key, duplicate letters
        // would shrink the map and leave canDiagnose false.
        segmentQualities = AptmProtocol.LETTERS.mapIndexed { index, letter ->
            letter to HeartSoundProcessor.measureSegmentFromFile(file, index)
        }.toMap()
    }

    // Compares only the sizes, not which letters are present or how good each quality is.
    val canDiagnose = segmentQualities.size == AptmProtocol.LETTERS.size

    // Restarts whenever the stage or the path changes, which cancels a running loop. Setting the
    // stage to RESULT below restarts this effect too, but the guard on the next line makes that
    // restart return at once.
    LaunchedEffect(stage, audioPath) {
        if (stage != DiagnosisStage.ANALYZING) return@LaunchedEffect
        val path = audioPath ?: return@LaunchedEffect
        val file = File(path)
        // The file is checked again because it may have been removed after review. Returning to
        // REVIEW with the error set shows the error branch, since that branch comes first in the
        // when.
        if (!file.exists()) {
            error = "missing_audio"
            stage = DiagnosisStage.REVIEW
            return@LaunchedEffect
        }
        // Timed demo analysis; the result comes from the demo engine.
        val rng = Random(System.currentTimeMillis())
        val start = System.currentTimeMillis()
        while (true) {
            // Progress is derived from wall-clock time, not from a tick count. For example, with
            // the 6500 ms target, an elapsed time of 3250 ms gives 3.25 s on the timer and 0.5 on
            // the bar.
            val elapsed = System.currentTimeMillis() - start
            analysisElapsedSec = elapsed / 1000f
            analysisProgress = (elapsed.toFloat() / analysisTargetMs).coerceIn(0f, 1f)
            if (elapsed >= analysisTargetMs) break
            // Ticks about every 47 ms. The final tick usually overshoots the target by up to one
            // delay.
            delay(47)
        }
        // Snaps both values to the exact target so the timer ends on the set duration (6.50 for
        // 6500 ms) rather than on the overshoot.
        analysisElapsedSec = analysisTargetMs / 1000f
        analysisProgress = 1f
        result = DemoScreeningEngine.buildDemoResult(rng)
        stage = DiagnosisStage.RESULT
    }

    // The branches are checked in order: any error, then analyzing, then review, then a result
    // that is present. If the stage is RESULT while the result is null, no branch matches and the
    // content stays empty.
    scaffold(stringResource(R.string.screening_diagnosis_title)) {
        when {
            // Any non-null error code shows the same no-audio message.
            error != null -> {
                Text(
                    text = stringResource(R.string.no_audio_file),
                    color = MaterialTheme.colorScheme.error,
                )
                FilledTonalButton(onClick = onRedo, modifier = Modifier.fillMaxWidth(), content = ScreeningDiagnosisLabels.redoLabel)
            }

            stage == DiagnosisStage.ANALYZING -> {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    CircularProgressIndicator()
                    Text(
                        text = stringResource(R.string.screening_analyzing),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Text(
                        text = stringResource(
                            R.string.screening_demo_timer,
                            "%.2f".format(Locale.US, analysisElapsedSec),
                        ),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    LinearProgressIndicator(
                        progress = AnalysisProgressGetter(analysisProgressState),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Text(
                        text = stringResource(R.string.screening_ai_running),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            stage == DiagnosisStage.REVIEW -> {
                PlaybackCard(audioPath = audioPath)

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    FilledTonalButton(
                        onClick = onRedo,
                        modifier = Modifier.weight(1f),
                        content = ScreeningDiagnosisLabels.redoLabel,
                    )
                    // The action gets the path and both state holders, so it can act on the stage
                    // and the analysis target directly.
                    Button(
                        onClick = StartAnalysisAction(audioPath, stageState, analysisTargetState),
                        modifier = Modifier.weight(1f),
                        enabled = canDiagnose,
                        content = ScreeningDiagnosisLabels.startAnalysisLabel,
                    )
                }
            }

            stage == DiagnosisStage.RESULT && result != null -> {
                // The non-null assertion holds because the branch condition has just checked
                // result in this same composition.
                val res = result!!
                PlaybackCard(audioPath = audioPath)
                DiagnosisSummaryCard(res)
                AiAnalysisCard(res)
                SegmentResultsCard(res.segments)
                InstructionsCard(res)
                Text(
                    text = stringResource(R.string.screening_disclaimer),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    FilledTonalButton(
                        onClick = onRedo,
                        modifier = Modifier.weight(1f),
                        content = ScreeningDiagnosisLabels.redoLabel,
                    )
                    Button(
                        onClick = CompleteSessionAction(onComplete, res),
                        modifier = Modifier.weight(1f),
                        content = ScreeningDiagnosisLabels.nextPatientLabel,
                    )
                }
            }
        }
    }

}

@Composable
private fun PlaybackCard(audioPath: String?) {
    // One player per path. setDataSource and prepare run synchronously during composition. Any
    // failure in either releases the player and becomes null, which shows the no-audio message.
    val player = remember(audioPath) { audioPath?.let { preparedPlayerOrNull(it) } }
    // Keyed on the player, so the effect for the previous player is disposed when the path
    // changes.
    DisposableEffect(player) { PlayerReleaseEffect(player) }
    // Not keyed on the path, so the playing flag carries over when a new player replaces the old
    // one.
    val isPlayingState = remember { mutableStateOf(false) }
    val isPlaying by isPlayingState

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                text = stringResource(R.string.screening_playback_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = stringResource(R.string.screening_playback_hint),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            if (player == null) {
                Text(
                    text = stringResource(R.string.no_audio_file),
                    color = MaterialTheme.colorScheme.error,
                )
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Button(
                        onClick = StartPlaybackAction(player, isPlayingState),
                        modifier = Modifier.weight(1f),
                        enabled = !player.isPlaying,
                        content = ScreeningDiagnosisLabels.playLabel,
                    )
                    FilledTonalButton(
                        onClick = PausePlaybackAction(player, isPlayingState),
                        modifier = Modifier.weight(1f),
                        enabled = player.isPlaying,
                        content = ScreeningDiagnosisLabels.pauseLabel,
                    )
                }
                Text(
                    text = if (isPlaying && player.isPlaying) {
                        stringResource(R.string.playback_playing)
                    } else {
                        stringResource(R.string.playback_paused)
                    },
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun DiagnosisSummaryCard(result: ScreeningSessionResult) {
    // The when covers all three labels, and each picks both the title string and the card colour
    // as a pair.
    val (titleRes, containerColor) = when (result.sessionLabel) {
        ScreeningLabel.NORMAL ->
            R.string.screening_result_normal to MaterialTheme.colorScheme.primaryContainer
        ScreeningLabel.ABNORMAL ->
            R.string.screening_result_abnormal to MaterialTheme.colorScheme.errorContainer
        ScreeningLabel.INCONCLUSIVE ->
            R.string.screening_result_inconclusive to MaterialTheme.colorScheme.tertiaryContainer
    }
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.elevatedCardColors(containerColor = containerColor),
    ) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = stringResource(titleRes),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            // An accuracy of zero or less hides the line on this card, while AiAnalysisCard always
            // shows it.
            if (result.accuracyPercent > 0f) {
                Text(
                    text = stringResource(R.string.screening_final_accuracy, result.accuracyPercent),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

@Composable
private fun AiAnalysisCard(result: ScreeningSessionResult) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                text = stringResource(R.string.screening_analysis_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = stringResource(R.string.screening_ai_powered),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            val chdRes = when (result.sessionLabel) {
                ScreeningLabel.NORMAL -> R.string.screening_chd_no
                ScreeningLabel.ABNORMAL -> R.string.screening_chd_yes
                ScreeningLabel.INCONCLUSIVE -> R.string.screening_chd_inconclusive
            }
            Text(
                text = stringResource(
                    R.string.screening_chd_result_line,
                    stringResource(chdRes),
                ),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
            )
            // The probabilities are fractions scaled to percent, so 0.82 and 0.18 format as 82 and
            // 18.
            Text(
                text = stringResource(
                    R.string.screening_probability_breakdown,
                    result.normalProbability * 100f,
                    result.chdProbability * 100f,
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = stringResource(R.string.screening_final_accuracy, result.accuracyPercent),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // Any analysis key other than the three listed, including an empty key, falls back to
            // the model-missing string. InstructionsCard uses the same fallback.
            val analysisRes = when (result.analysisKey) {
                "normal_range" -> R.string.screening_analysis_normal_range
                "needs_attention" -> R.string.screening_analysis_needs_attention
                "excellent" -> R.string.screening_analysis_excellent
                else -> R.string.screening_instr_model_missing
            }
            Text(
                text = stringResource(analysisRes),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

@Composable
private fun SegmentResultsCard(segments: List<AptmSegmentResult>) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = stringResource(R.string.screening_aptm_breakdown),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // One line per segment in list order, with confidence scaled to percent, so 0.9 shows
            // as 90.
            segments.forEach { segment ->
                val labelRes = when (segment.label) {
                    ScreeningLabel.NORMAL -> R.string.screening_label_normal
                    ScreeningLabel.ABNORMAL -> R.string.screening_label_abnormal
                    ScreeningLabel.INCONCLUSIVE -> R.string.screening_label_inconclusive
                }
                Text(
                    text = stringResource(
                        R.string.screening_segment_detail,
                        segment.letter,
                        stringResource(labelRes),
                        segment.confidence * 100f,
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

@Composable
private fun InstructionsCard(result: ScreeningSessionResult) {
    // Uses the same three keys as AiAnalysisCard but picks the instruction strings instead.
    val instructionRes = when (result.analysisKey) {
        "normal_range" -> R.string.screening_instr_normal_range
        "needs_attention" -> R.string.screening_instr_needs_attention
        "excellent" -> R.string.screening_instr_excellent
        else -> R.string.screening_instr_model_missing
    }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = stringResource(R.string.screening_instructions_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = stringResource(instructionRes),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}
