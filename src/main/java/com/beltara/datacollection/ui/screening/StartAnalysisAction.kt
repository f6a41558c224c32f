package com.beltara.datacollection.ui.screening

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.beltara.datacollection.ml.DemoScreeningEngine
import java.io.File
import kotlin.random.Random

/**
 * Starts the analysis of an audio file.
 */
internal class StartAnalysisAction(
    private val audioPath: String?,
    private val stage: MutableState<DiagnosisStage>,
    private val analysisTargetMs: MutableLongState
) : () -> Unit {
    override fun invoke() {
        // A null audio path makes this a no-op; stage and analysisTargetMs stay untouched.
        val path = audioPath ?: return
        runAnalysis(stage, analysisTargetMs, File(path))
    }
}

/**
 * Both writes happen inside the click handler, before the effect relaunches for the new stage,
 * so the analysis loop reads the new target duration.
 */
internal fun runAnalysis(stage: MutableState<DiagnosisStage>, analysisTargetMs: MutableLongState, file: File) {
    stage.value = DiagnosisStage.ANALYZING
    val rng = Random(System.currentTimeMillis())
    analysisTargetMs.longValue = DemoScreeningEngine.randomAnalysisDurationMs(rng)
}
