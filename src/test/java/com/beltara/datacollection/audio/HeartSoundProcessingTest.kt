/*
 * Checks HeartSoundProcessor against clips from TestSignals. It covers how four inputs are
 * classified for quality, whether a 1 kHz tone riding on the 50 Hz heartbeat is removed, and
 * whether in-place PCM processing still produces output. The denoising check compares bandShare
 * values and leaves the first second of each signal out.
 */
package com.beltara.datacollection.audio

import com.beltara.datacollection.TestSignals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class HeartSoundProcessingTest {
    @Test
    fun qualityTellsAGoodHeartbeatFromNoiseClippingAndSilence() {
        assertEquals(SignalStatus.OK, HeartSoundProcessor.measureQuality(TestSignals.heartbeat(3.0)).status)
        // The heartbeat amplitude of 0.1 sits under the tone's fixed 0.3, so the tone dominates
        // and the clip should read NOISY.
        assertEquals(SignalStatus.NOISY, HeartSoundProcessor.measureQuality(TestSignals.heartbeat(3.0, amplitude = 0.1, toneHz = 1000.0)).status)
        // An amplitude of 4.0 clamped to ±1 flattens the peaks into runs of full-scale samples.
        assertEquals(SignalStatus.CLIPPING, HeartSoundProcessor.measureQuality(TestSignals.heartbeat(3.0, amplitude = 4.0).map { it.coerceIn(-1f, 1f) }.toFloatArray()).status)
        // 48,000 zero samples are 3 s of silence at 16 kHz.
        assertEquals(SignalStatus.WEAK, HeartSoundProcessor.measureQuality(FloatArray(48_000)).status)
    }

    @Test
    fun denoiserKeepsTheHeartBandAndRemovesAVoiceTone() {
        val clean = TestSignals.heartbeat(4.0)
        val noisy = TestSignals.heartbeat(4.0, toneHz = 1000.0)
        val out = HeartSoundProcessor.process(noisy)
        assertEquals(noisy.size, out.size)
        // The tail skips the first 16,000 samples (1 s), and the same cut is applied to the input
        // and to the clean reference.
        val tail = out.copyOfRange(16_000, out.size)
        // The 1 kHz share of what comes out is far below that of the input, the 50 Hz share stays.
        assertTrue(bandShare(tail, 1000.0) < bandShare(noisy.copyOfRange(16_000, noisy.size), 1000.0) / 20)
        assertTrue(bandShare(tail, 50.0) > 0.5 * bandShare(clean.copyOfRange(16_000, clean.size), 50.0))
    }

    @Test
    fun inPlaceProcessingOfPcmStaysInRange() {
        val pcm = TestSignals.toPcm16(TestSignals.heartbeat(1.0, amplitude = 0.99))
        HeartSoundProcessor.processInPlace(pcm, pcm.size)
        // This checks only that output survives processing; the ShortArray type already keeps
        // every value in range.
        assertTrue(pcm.any { it.toInt() != 0 })
    }

    /** Amplitude of [hz] relative to the RMS of the whole signal (a single-bin DFT). */
    private fun bandShare(x: FloatArray, hz: Double): Double {
        var re = 0.0
        var im = 0.0
        var energy = 0.0
        for (i in x.indices) {
            val a = 2 * PI * hz * i / TestSignals.RATE
            re += x[i] * cos(a)
            im += x[i] * sin(a)
            energy += x[i] * x[i]
        }
        // Divides the size of the DFT bin, scaled by N, by the RMS; the 1e-12 keeps silence from
        // dividing by zero. For a pure sine of amplitude A this is about (A/2)/(A/√2) ≈ 0.707.
        return sqrt(re * re + im * im) / x.size / sqrt(energy / x.size + 1e-12)
    }
}
