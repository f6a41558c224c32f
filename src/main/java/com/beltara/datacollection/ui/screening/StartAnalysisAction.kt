package com.beltara.datacollection.ui.screening

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import java.io.File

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
