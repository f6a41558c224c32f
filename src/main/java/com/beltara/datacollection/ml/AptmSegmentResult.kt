package com.beltara.datacollection.ml

import com.beltara.datacollection.audio.SignalQuality

/** The result for one auscultation point of a session. */
data class AptmSegmentResult(
    val letter: String,
    val label: ScreeningLabel,
    val confidence: Float,
    val normalProbability: Float,
    val chdProbability: Float,
    val quality: SignalQuality,
    val modelLoaded: Boolean,
) {
    /** ok | acceptable | weak | noisy | clipping, as stored in the segment metadata. */
    fun qualityKey(): String = quality.status.name.lowercase()
}
