/*
 * Holds the shared constants for the filters and gain stages. Each entry point builds a new
 * HeartSoundDenoiser, so no filter or gain state carries between calls. measureQuality compares
 * heart-band RMS with speech-band RMS and clipping to pick a SignalStatus, and the file variant
 * measures one fixed-size segment.
 */
package com.beltara.datacollection.audio

import java.io.File

/**
 * Enhancement suara jantung untuk analisis model.
 * Pipeline: bandpass medis → notch listrik → spectral gate (noise profile) → expander → AGC → peak norm.
 */
object HeartSoundProcessor {
    const val HEART_LOW_HZ = 20f
    const val HEART_HIGH_HZ = 150f
    const val SPEECH_LOW_HZ = 300f
    const val SPEECH_HIGH_HZ = 3_400f
    const val NOISE_PROFILE_SECONDS = 0.75f
    const val AUTO_GAIN_TARGET_PEAK = 0.72f
    const val AUTO_GAIN_MAX = 10f

    /** Rentang filter suara bayi menangis */
    const val CRY_LOW_HZ = 250f
    const val CRY_HIGH_HZ = 3_500f
    /** Mode tangisan keras: fokus band jantung, lawan noise suara */
    const val CRY_TIGHT_LOWPASS_HZ = 130f

    const val NOTCH_FREQ_HZ = 50f
    const val NOTCH_Q = 35f

    /**
     * Because the denoiser is new on each call, filters and gain restart from their initial state
     * on every block.
     */
    fun processInPlace(samples: ShortArray, length: Int, sampleRate: Int = AptmProtocol.SAMPLE_RATE) {
        HeartSoundDenoiser(sampleRate).processInPlace(samples, length)
    }

    /**
     * Preprocessing offline untuk audio ber-noise (mis. tangisan bayi).
     */
    fun process(samples: FloatArray, sampleRate: Int = AptmProtocol.SAMPLE_RATE): FloatArray {
        return HeartSoundDenoiser(sampleRate).processOffline(samples)
    }

    fun measureQuality(raw: FloatArray, sampleRate: Int = AptmProtocol.SAMPLE_RATE): SignalQuality {
        val denoiser = HeartSoundDenoiser(sampleRate)
        val filtered = denoiser.bandpassOnly(raw)
        var energy = 0f
        for (v in filtered) energy += v * v
        // The size guard avoids dividing by zero, so empty input gives rms 0 and status WEAK.
        val rms = kotlin.math.sqrt(energy / filtered.size.coerceAtLeast(1))
        val peak = filtered.maxOfOrNull { kotlin.math.abs(it) } ?: 0f
        // Clipping is counted on the raw input, not the filtered signal.
        val clipCount = raw.count { kotlin.math.abs(it) > 0.98f }
        val clippingRatio = clipCount.toFloat() / raw.size.coerceAtLeast(1)
        val speech = denoiser.bandpassRange(raw, SPEECH_LOW_HZ, SPEECH_HIGH_HZ)
        var speechEnergy = 0f
        for (v in speech) speechEnergy += v * v
        val speechRms = kotlin.math.sqrt(speechEnergy / speech.size.coerceAtLeast(1))
        // For example, a speechRms of 0.05 over an rms of 0.02 gives 2.5, which is not above the
        // NOISY limit.
        val noiseRatio = speechRms / rms.coerceAtLeast(1e-6f)
        // Checks run in order, so clipping above 2% outranks everything else. For example, rms
        // 0.01 with a noise ratio of 1 gives ACCEPTABLE.
        val status = when {
            clippingRatio > 0.02f -> SignalStatus.CLIPPING
            rms < 0.006f -> SignalStatus.WEAK
            noiseRatio > 2.5f -> SignalStatus.NOISY
            rms < 0.018f -> SignalStatus.ACCEPTABLE
            else -> SignalStatus.OK
        }
        return SignalQuality(rms, peak, clippingRatio, status)
    }

    fun measureQualityPcm16(samples: ShortArray, length: Int): SignalQuality {
        // Uses the default sample rate, and length must not exceed samples.size.
        val floats = FloatArray(length) { samples[it].toFloat() / 32768f }
        return measureQuality(floats)
    }

    fun measureSegmentFromFile(file: File, segmentIndex: Int): SignalQuality {
        // A read failure is reported as WEAK with zero metrics instead of throwing.
        val pcmResult = runCatching { WavReader.readMonoPcm16(file) }
        if (pcmResult.isFailure) {
            return SignalQuality(0f, 0f, 0f, SignalStatus.WEAK)
        }
        val pcm = pcmResult.getOrThrow()
        val segmentSamples = 160_000
        // Segments of 160000 samples lie back to back, so index 2 covers 320000 until 480000. An
        // incomplete final segment also returns WEAK.
        val start = segmentIndex * segmentSamples
        val end = start + segmentSamples
        if (end > pcm.size) {
            return SignalQuality(0f, 0f, 0f, SignalStatus.WEAK)
        }
        return measureQuality(pcm.copyOfRange(start, end))
    }
}
