package com.beltara.datacollection.ui.screening

import androidx.compose.runtime.MutableFloatState

/**
 * Getter that reads the current analysis progress.
 */
internal class AnalysisProgressGetter(
    private val analysisProgress: MutableFloatState
) : () -> Float {
    /**
     * Each call reads the state anew, so callers always get the current progress.
     */
    override fun invoke(): Float = analysisProgress.floatValue
}
