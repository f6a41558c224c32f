/*
 * Builds made-up ScreeningSessionResult values without reading audio or running the model, and
 * picks a random length for a simulated wait. Every result is NORMAL, with a session accuracy
 * drawn between 85.5 and 94.7 percent. Each letter in AptmProtocol.LETTERS gets a segment whose
 * confidence jitters around that accuracy. Passing a seeded Random makes the duration, the
 * accuracy and every jitter repeatable.
 */
package com.beltara.datacollection.ml

import com.beltara.datacollection.audio.AptmProtocol
import com.beltara.datacollection.audio.SignalQuality
import com.beltara.datacollection.audio.SignalStatus
import kotlin.random.Random

/**
 * Mock screening results that bypass TFLite inference.
 */
object DemoScreeningEngine {

    const val ENABLED = true

    /**
     * These bounds also clamp each segment's jittered accuracy.
     */
    const val ACCURACY_MIN_PERCENT = 85.5f
    const val ACCURACY_MAX_PERCENT = 94.7f
    private const val JITTER_PERCENT = 3f

    /** Simulated processing time: 6.0s – 7.0s. */
    fun randomAnalysisDurationMs(random: Random = Random.Default): Long =
        6000L + random.nextLong(from = 0, until = 1001)

    /**
     * nextFloat is in [0, 1), so the result is in [85.5, 94.7); a draw of 0.5 gives 85.5 + 4.6 =
     * 90.1.
     */
    fun randomAccuracyPercent(random: Random = Random.Default): Float =
        ACCURACY_MIN_PERCENT + random.nextFloat() * (ACCURACY_MAX_PERCENT - ACCURACY_MIN_PERCENT)

    fun buildDemoResult(random: Random = Random.Default): ScreeningSessionResult {
        val accuracyPercent = randomAccuracyPercent(random)
        // The probabilities are complements, so 90.1 percent gives normal 0.901 and chd 0.099.
        val confidence = accuracyPercent / 100f
        val normalProbability = confidence
        val chdProbability = 1f - confidence

        // The accuracy is never below 85.5, so only these two keys can result.
        val analysisKey = when {
            accuracyPercent > 90f -> "excellent"
            else -> "normal_range"
        }

        // One fixed OK quality is shared by every segment.
        val quality = SignalQuality(
            rms = 0.045f,
            peak = 0.72f,
            clipRatio = 0f,
            status = SignalStatus.OK,
        )

        // Each segment draws its own offset in [-3, 3) and is then clamped: accuracy 93 with a
        // draw of 0.9 gives 95.4, clamped to 94.7. Session values are not averages of these.
        val segments = AptmProtocol.LETTERS.map { letter ->
            val jitter = (accuracyPercent + random.nextFloat() * (JITTER_PERCENT * 2f) - JITTER_PERCENT)
                .coerceIn(ACCURACY_MIN_PERCENT, ACCURACY_MAX_PERCENT)
            val segConfidence = jitter / 100f
            AptmSegmentResult(
                letter = letter,
                label = ScreeningLabel.NORMAL,
                confidence = segConfidence,
                normalProbability = segConfidence,
                chdProbability = 1f - segConfidence,
                quality = quality,
                modelLoaded = true,
            )
        }

        return ScreeningSessionResult(
            sessionLabel = ScreeningLabel.NORMAL,
            confidence = confidence,
            normalProbability = normalProbability,
            chdProbability = chdProbability,
            accuracyPercent = accuracyPercent,
            segments = segments,
            modelLoaded = true,
            analysisKey = analysisKey,
        )
    }
}
