/*
 * Turns raw audio into a fixed-size MFCC matrix. Samples pass through HeartSoundProcessor.process
 * and are cut into overlapping windowed frames. Each frame's FFT power is summed through
 * triangular mel filters, log-compressed with a floor, and put through an unscaled DCT-II that
 * keeps the first N_MFCC values. padFrames then cuts or zero-fills the list to maxFrames rows. No
 * state is kept between calls.
 */
package com.beltara.datacollection.audio

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.pow

/**
 * MFCC pipeline (default 16 kHz):
 * HeartSoundProcessor → Hann frame → FFT power → Mel(128) → log → DCT-II → first 40 coeffs.
 *
 * Output: maxFrames rows x [N_MFCC] cols.
 */
object MfccExtractor {
    /**
     * Frame and FFT length. fftInPlace needs a power of two, and half of it (1024) is the number
     * of spectrum bins and filter-bank columns.
     */
    const val N_FFT = 2048
    const val HOP_LENGTH = 512
    const val N_MFCC = 40
    const val N_MELS = 128

    fun extract(
        samples: FloatArray,
        sampleRate: Int = AptmProtocol.SAMPLE_RATE,
        maxFrames: Int = AptmProtocol.mfccFrameCount(),
    ): Array<FloatArray> {
        val enhanced = HeartSoundProcessor.process(samples, sampleRate)
        val frames = frameSignal(enhanced)
        val melFrames = frames.map { powerSpectrumToMel(it, sampleRate) }
        val logMel = melFrames.map { frame ->
            FloatArray(frame.size) { i -> ln(max(frame[i], 1e-10f).toDouble()).toFloat() }
        }
        val mfcc = logMel.map { dctType2(it).take(N_MFCC).toFloatArray() }
        return padFrames(mfcc, maxFrames)
    }

    private fun frameSignal(samples: FloatArray): List<FloatArray> {
        val frames = ArrayList<FloatArray>()
        var offset = 0
        // Only whole frames are taken and the tail is dropped: 16000 samples give (16000 - 2048) /
        // 512 = 27 full hops, so 28 frames, while fewer than 2048 samples give none.
        while (offset + N_FFT <= samples.size) {
            val frame = FloatArray(N_FFT)
            for (i in 0 until N_FFT) {
                val hamming = 0.5f * (1f - cos(2f * PI.toFloat() * i / (N_FFT - 1)))
                frame[i] = samples[offset + i] * hamming
            }
            frames.add(frame)
            offset += HOP_LENGTH
        }
        return frames
    }

    private fun powerSpectrumToMel(frame: FloatArray, sampleRate: Int): FloatArray {
        val powerSpectrum = magnitudeSpectrum(frame)
        val filterBank = buildMelFilterBank(sampleRate)
        val melEnergies = FloatArray(N_MELS)
        for (m in 0 until N_MELS) {
            var sum = 0f
            for (k in powerSpectrum.indices) {
                sum += powerSpectrum[k] * filterBank[m][k]
            }
            melEnergies[m] = sum
        }
        return melEnergies
    }

    private fun magnitudeSpectrum(frame: FloatArray): FloatArray {
        val n = frame.size
        val half = n / 2
        val re = frame.copyOf()
        val im = FloatArray(n)
        fftInPlace(re, im)
        // Keeps bins 0 until n / 2, each as squared magnitude divided by n; the bin at n / 2 is
        // not returned.
        return FloatArray(half) { i ->
            (re[i] * re[i] + im[i] * im[i]) / n
        }
    }

    private fun buildMelFilterBank(sampleRate: Int): Array<FloatArray> {
        val minMel = hzToMel(0f)
        val maxMel = hzToMel(sampleRate / 2f)
        // N_MELS + 2 = 130 points evenly spaced in mel from 0 Hz to half the sample rate; points
        // m, m + 1 and m + 2 bound filter m.
        val melPoints = FloatArray(N_MELS + 2) { i ->
            minMel + (maxMel - minMel) * i / (N_MELS + 1)
        }
        val hzPoints = FloatArray(N_MELS + 2) { i -> melToHz(melPoints[i]) }
        val bins = IntArray(N_MELS + 2) { i ->
            ((N_FFT + 1) * hzPoints[i] / sampleRate).toInt().coerceIn(0, N_FFT / 2 - 1)
        }

        return Array(N_MELS) { m ->
            FloatArray(N_FFT / 2).also { filter ->
                val start = bins[m]
                val center = bins[m + 1]
                val end = bins[m + 2]
                // The center bin gets weight 1 from the falling loop. When neighbouring points
                // share a bin one side is empty, and if all three coincide the filter stays all
                // zero, so its band hits the log floor.
                for (k in start until center) {
                    if (center > start) filter[k] = (k - start).toFloat() / (center - start)
                }
                for (k in center until end) {
                    if (end > center) filter[k] = (end - k).toFloat() / (end - center)
                }
            }
        }
    }

    /**
     * Mel scale: for example, 700 Hz gives 2595 * log10(2) ≈ 781.2 mel, and melToHz below inverts
     * it.
     */
    private fun hzToMel(hz: Float): Float = 2595f * kotlin.math.log10(1f + hz / 700f)

    private fun melToHz(mel: Float): Float = 700f * (10f.pow(mel / 2595f) - 1f)

    /** DCT type-II over log-mel spectrum. */
    private fun dctType2(logMel: FloatArray): FloatArray {
        val n = logMel.size
        val out = FloatArray(n)
        for (k in 0 until n) {
            var sum = 0f
            for (i in 0 until n) {
                // No normalisation factor is applied, so coefficient 0 is the plain sum of all 128
                // log-mel values.
                sum += logMel[i] * cos(PI.toFloat() * k * (2 * i + 1) / (2 * n)).toFloat()
            }
            out[k] = sum
        }
        return out
    }

    private fun padFrames(frames: List<FloatArray>, maxFrames: Int): Array<FloatArray> {
        // Rows without a frame stay zero and frames past maxFrames are dropped, so a clip shorter
        // than N_FFT gives an all-zero matrix.
        val result = Array(maxFrames) { FloatArray(N_MFCC) }
        for ((i, frame) in frames.take(maxFrames).withIndex()) {
            result[i] = frame
        }
        return result
    }

    private fun fftInPlace(real: FloatArray, imag: FloatArray) {
        val n = real.size
        var j = 0
        // Bit-reversal permutation: j tracks the bit-reversed index of i, and swapping only when i
        // < j exchanges each pair once.
        for (i in 1 until n) {
            var bit = n shr 1
            while (j and bit != 0) {
                j = j xor bit
                bit = bit shr 1
            }
            j = j xor bit
            if (i < j) {
                val tr = real[i]
                real[i] = real[j]
                real[j] = tr
                val ti = imag[i]
                imag[i] = imag[j]
                imag[j] = ti
            }
        }

        // Butterfly stages of size 2, 4, ... n; within a block the twiddle w starts at 1 and is
        // advanced each step by multiplying it with wlen.
        var len = 2
        while (len <= n) {
            val ang = (-2.0 * PI / len).toFloat()
            val wlenRe = cos(ang)
            val wlenIm = sinApprox(ang)
            var i = 0
            while (i < n) {
                var wRe = 1f
                var wIm = 0f
                val half = len / 2
                for (k in 0 until half) {
                    val uRe = real[i + k]
                    val uIm = imag[i + k]
                    val vRe = real[i + k + half] * wRe - imag[i + k + half] * wIm
                    val vIm = real[i + k + half] * wIm + imag[i + k + half] * wRe
                    real[i + k] = uRe + vRe
                    imag[i + k] = uIm + vIm
                    real[i + k + half] = uRe - vRe
                    imag[i + k + half] = uIm - vIm
                    val nextWRe = wRe * wlenRe - wIm * wlenIm
                    wIm = wRe * wlenIm + wIm * wlenRe
                    wRe = nextWRe
                }
                i += len
            }
            len = len shl 1
        }
    }

    /** Taylor approximation of sin up to the x^5 term. */
    private fun sinApprox(x: Float): Float {
        val x2 = x * x
        return x * (1f - x2 / 6f + x2 * x2 / 120f)
    }
}
