/*
 * Holds one session's combined verdict and its per-segment results, and converts them into forms
 * for storage. chdStorageLabel maps the label to a short string. toSegmentMetaJson writes the
 * segment and session fields into a single JSON object string. As a data class, its equality and
 * copy cover every constructor field, segments included.
 */
package com.beltara.datacollection.ml

import org.json.JSONArray
import org.json.JSONObject

data class ScreeningSessionResult(
    val sessionLabel: ScreeningLabel,
    val confidence: Float,
    val normalProbability: Float,
    val chdProbability: Float,
    val accuracyPercent: Float,
    val segments: List<AptmSegmentResult>,
    val modelLoaded: Boolean,
    /** Instruction key: excellent | normal_range | needs_attention | model_missing */
    val analysisKey: String,
) {
    /** Alias for [analysisKey]. */
    val instructionsKey: String get() = analysisKey

    /**
     * The when is exhaustive over the enum, so adding a label forces a new branch here.
     */
    fun chdStorageLabel(): String = when (sessionLabel) {
        ScreeningLabel.NORMAL -> "NO"
        ScreeningLabel.ABNORMAL -> "YES"
        ScreeningLabel.INCONCLUSIVE -> "INCONCLUSIVE"
    }

    fun toSegmentMetaJson(): String {
        val json = JSONObject()
        val segArray = JSONArray()
        // Segments keep their list order in the array; "quality" and "rms" both come from each
        // segment's quality.
        segments.forEach { seg ->
            segArray.put(
                JSONObject()
                    .put("letter", seg.letter)
                    .put("label", seg.label.name)
                    .put("confidence", seg.confidence)
                    .put("normalProbability", seg.normalProbability)
                    .put("chdProbability", seg.chdProbability)
                    .put("quality", seg.qualityKey())
                    .put("rms", seg.quality.rms),
            )
        }
        // Session fields sit at the top level beside the "segments" array.
        json.put("segments", segArray)
        json.put("sessionLabel", sessionLabel.name)
        json.put("confidence", confidence)
        json.put("normalProbability", normalProbability)
        json.put("chdProbability", chdProbability)
        json.put("accuracyPercent", accuracyPercent)
        json.put("modelLoaded", modelLoaded)
        json.put("analysisKey", analysisKey)
        return json.toString()
    }
}
