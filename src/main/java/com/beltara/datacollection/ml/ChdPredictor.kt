/*
 * Runs a TensorFlow Lite classifier over a recorded heart-sound WAV file and turns its per-segment
 * probabilities into one session verdict. analyzeSession reads mono samples and splits them into
 * segments keyed by AptmProtocol letters. It scores each segment that is present with
 * analyzeSegment, then aggregate combines the scores by strict majority vote and averaged
 * probabilities. The interpreter is loaded once at construction and shared by every call. If
 * loading fails it stays null, and every result comes back INCONCLUSIVE with modelLoaded false.
 */
package com.beltara.datacollection.ml

import android.content.Context
import android.util.Log
import com.beltara.datacollection.audio.AptmProtocol
import com.beltara.datacollection.audio.HeartSoundProcessor
import com.beltara.datacollection.audio.MfccExtractor
import com.beltara.datacollection.audio.WavReader
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.common.FileUtil

/**
 * Loads `beltara_chd_model.tflite` from assets.
 * Per-segment input: MFCC frames x 40 coefficients as float32; output: [chd, normal] probabilities.
 */
class ChdPredictor(context: Context) {

    /**
     * Holding the application context rather than the caller's one keeps no Activity alive through
     * this object.
     */
    private val appContext = context.applicationContext
    /**
     * Must stay below appContext, because property initializers run in declaration order and
     * loadInterpreter reads appContext.
     */
    private val interpreter: Interpreter? = loadInterpreter()

    /**
     * Fixed at construction; aggregate checks it first to choose the "model_missing" result.
     */
    val modelLoaded: Boolean get() = interpreter != null

    /** Frees the native interpreter; the predictor is not used after this. */
    fun close() {
        interpreter?.close()
    }

    fun analyzeSession(wavFile: File): ScreeningSessionResult {
        val samples = WavReader.readMonoPcm16(wavFile)
        val segments = WavReader.splitAptmSegments(samples)
        // Walking LETTERS keeps results in protocol order and skips letters with no segment, so
        // the list may be shorter than LETTERS or empty.
        val results = AptmProtocol.LETTERS.mapNotNull { letter ->
            segments[letter]?.let { analyzeSegment(letter, it) }
        }
        return aggregate(results)
    }

    private fun analyzeSegment(letter: String, samples: FloatArray): AptmSegmentResult {
        // Quality is measured before the interpreter check, so even a model-less result carries
        // it.
        val quality = HeartSoundProcessor.measureQuality(samples)
        val ip = interpreter
            ?: return AptmSegmentResult(
                letter = letter,
                label = ScreeningLabel.INCONCLUSIVE,
                confidence = 0f,
                normalProbability = 0f,
                chdProbability = 0f,
                quality = quality,
                modelLoaded = false,
            )

        val mfcc = MfccExtractor.extract(samples)
        Log.d(TAG, "MFCC shape for segment $letter: frames=${mfcc.size} coeffs=${MfccExtractor.N_MFCC}")
        val inputBuffer = mfccToByteBuffer(mfcc)
        // One batch row of two scores: index 0 is CHD, index 1 is normal.
        val output = Array(1) { FloatArray(2) }
        ip.run(inputBuffer, output)

        val probs = output[0]
        val chdProb = probs[0]
        val normalProb = probs[1]
        // Ties go to ABNORMAL: chd 0.5 and normal 0.5 give ABNORMAL with confidence 0.5.
        val label = if (chdProb >= normalProb) ScreeningLabel.ABNORMAL else ScreeningLabel.NORMAL
        // Confidence is the winning class's probability: chd 0.3 and normal 0.7 give NORMAL at
        // 0.7.
        val confidence = maxOf(chdProb, normalProb)

        return AptmSegmentResult(
            letter = letter,
            label = label,
            confidence = confidence,
            normalProbability = normalProb,
            chdProbability = chdProb,
            quality = quality,
            modelLoaded = true,
        )
    }

    private fun aggregate(segments: List<AptmSegmentResult>): ScreeningSessionResult {
        if (!modelLoaded) {
            return ScreeningSessionResult(
                sessionLabel = ScreeningLabel.INCONCLUSIVE,
                confidence = 0f,
                normalProbability = 0f,
                chdProbability = 0f,
                accuracyPercent = 0f,
                segments = segments,
                modelLoaded = false,
                analysisKey = "model_missing",
            )
        }

        // With a loaded model, analyzeSegment never returns INCONCLUSIVE, so this list is empty
        // only when no segment was found.
        val withResults = segments.filter { it.label != ScreeningLabel.INCONCLUSIVE }
        if (withResults.isEmpty()) {
            return ScreeningSessionResult(
                sessionLabel = ScreeningLabel.INCONCLUSIVE,
                confidence = 0f,
                normalProbability = 0f,
                chdProbability = 0f,
                accuracyPercent = 0f,
                segments = segments,
                modelLoaded = true,
                analysisKey = "needs_attention",
            )
        }

        val avgNormal = withResults.map { it.normalProbability }.average().toFloat()
        val avgChd = withResults.map { it.chdProbability }.average().toFloat()
        val abnormalVotes = withResults.count { it.label == ScreeningLabel.ABNORMAL }

        // Strict majority by integer division. Two ABNORMAL of 4 (4/2=2, 2>2 false) gives NORMAL;
        // 3 of 5 (5/2=2) gives ABNORMAL.
        val sessionLabel = if (abnormalVotes > withResults.size / 2) {
            ScreeningLabel.ABNORMAL
        } else {
            ScreeningLabel.NORMAL
        }

        // Uses the averaged probability of the chosen class, not the votes. ABNORMAL with avgChd
        // 0.62 gives accuracyPercent 62.
        val confidence = if (sessionLabel == ScreeningLabel.ABNORMAL) avgChd else avgNormal
        val accuracyPercent = confidence * 100f
        val analysisKey = resolveAnalysisKey(sessionLabel, accuracyPercent)

        return ScreeningSessionResult(
            sessionLabel = sessionLabel,
            confidence = confidence,
            normalProbability = avgNormal,
            chdProbability = avgChd,
            accuracyPercent = accuracyPercent,
            segments = segments,
            modelLoaded = true,
            analysisKey = analysisKey,
        )
    }

    /**
     * Only NORMAL sessions can reach "excellent" or "normal_range"; every ABNORMAL one gets
     * "needs_attention". For NORMAL, 95 gives excellent, exactly 90 gives normal_range, 61 gives
     * normal_range and 60.9 gives needs_attention.
     */
    private fun resolveAnalysisKey(label: ScreeningLabel, accuracyPercent: Float): String = when {
        label == ScreeningLabel.NORMAL && accuracyPercent > 90f -> "excellent"
        label == ScreeningLabel.NORMAL && accuracyPercent >= 61f -> "normal_range"
        else -> "needs_attention"
    }

    /**
     * Coefficient-major layout: for each of the 40 coefficients, the values of all frames.
     * Missing coefficients are written as 0.
     */
    private fun mfccToByteBuffer(mfcc: Array<FloatArray>): ByteBuffer {
        val rows = mfcc.size
        val cols = MfccExtractor.N_MFCC
        val bufferSize = rows * cols * Float.SIZE_BYTES
        // The size is rows × 40 × 4 bytes, so 100 frames take 16000 bytes; zero frames give an
        // empty buffer.
        val buffer = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder())
        for (coeff in 0 until cols) {
            for (frame in 0 until rows) {
                // getOrElse pads rows shorter than 40; values past index 39 in longer rows are
                // never written.
                buffer.putFloat(mfcc[frame].getOrElse(coeff) { 0f })
            }
        }
        // Puts the position back to 0 so the interpreter reads from the start instead of from the
        // end of the written data.
        buffer.rewind()
        return buffer
    }

    /**
     * Tries a memory-mapped load first, then copies the asset bytes into a direct buffer. Catching
     * Throwable means construction never throws from here; both failures yield null.
     */
    private fun loadInterpreter(): Interpreter? {
        return try {
            val model = FileUtil.loadMappedFile(appContext, TFLITE_ASSET)
            Interpreter(model)
        } catch (e: Throwable) {
            Log.e(TAG, "Failed to load $TFLITE_ASSET from assets", e)
            try {
                val bytes = appContext.assets.open(TFLITE_ASSET).use { it.readBytes() }
                val buffer = ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder())
                buffer.put(bytes)
                buffer.rewind()
                Interpreter(buffer)
            } catch (e2: Throwable) {
                Log.e(TAG, "Fallback TFLite load also failed", e2)
                null
            }
        }
    }

    companion object {
        private const val TAG = "ChdPredictor"
        /**
         * Public so other code can refer to the same asset name.
         */
        const val TFLITE_ASSET = "beltara_chd_model.tflite"
    }
}
