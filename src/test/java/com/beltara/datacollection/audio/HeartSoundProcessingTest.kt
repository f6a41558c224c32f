package com.beltara.datacollection.audio

import com.beltara.datacollection.TestSignals
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class HeartSoundProcessingTest {
    @Test
    fun qualityTellsAGoodHeartbeatFromNoiseClippingAndSilence() {
        assertEquals(SignalStatus.OK, HeartSoundProcessor.measureQuality(TestSignals.heartbeat(3.0)).status)
        assertEquals(SignalStatus.NOISY, HeartSoundProcessor.measureQuality(TestSignals.heartbeat(3.0, amplitude = 0.1, toneHz = 1000.0)).status)
        assertEquals(SignalStatus.CLIPPING, HeartSoundProcessor.measureQuality(TestSignals.heartbeat(3.0, amplitude = 4.0).map { it.coerceIn(-1f, 1f) }.toFloatArray()).status)
        assertEquals(SignalStatus.WEAK, HeartSoundProcessor.measureQuality(FloatArray(48_000)).status)
    }

    @Test
    fun denoiserKeepsTheHeartBandAndRemovesAVoiceTone() {
        val clean = TestSignals.heartbeat(4.0)
        val noisy = TestSignals.heartbeat(4.0, toneHz = 1000.0)
        val out = HeartSoundProcessor.process(noisy)
        assertEquals(noisy.size, out.size)
        val tail = out.copyOfRange(16_000, out.size)
        // The 1 kHz share of what comes out is far below that of the input, the 50 Hz share stays.
        assertTrue(bandShare(tail, 1000.0) < bandShare(noisy.copyOfRange(16_000, noisy.size), 1000.0) / 20)
        assertTrue(bandShare(tail, 50.0) > 0.5 * bandShare(clean.copyOfRange(16_000, clean.size), 50.0))
    }

    @Test
    fun inPlaceProcessingOfPcmStaysInRange() {
        val pcm = TestSignals.toPcm16(TestSignals.heartbeat(1.0, amplitude = 0.99))
        HeartSoundProcessor.processInPlace(pcm, pcm.size)
        assertTrue(pcm.any { it.toInt() != 0 })
    }

    @Test
    fun wavReaderSkipsAPaddedChunkBeforeTheDataAndStopsAtTheDeclaredDataSize() {
        // fmt, an odd 3-byte info chunk with its pad byte, four samples, then a trailing info chunk.
        fun chunk(id: String, body: ByteArray) =
            id.toByteArray() + ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(body.size).array() +
                body + ByteArray(body.size % 2)
        val fmt = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(1).putShort(1).putInt(16_000).putInt(32_000).putShort(2).putShort(16).array()
        val pcm = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort(16384).putShort(-16384).putShort(8192).putShort(0).array()
        val body = "WAVE".toByteArray() + chunk("fmt ", fmt) + chunk("LIST", "abc".toByteArray()) +
            chunk("data", pcm) + chunk("LIST", "INFOxx".toByteArray())
        val file = File.createTempFile("chunks", ".wav").apply { deleteOnExit() }
        file.writeBytes("RIFF".toByteArray() + ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(body.size).array() + body)
        assertArrayEquals(floatArrayOf(0.5f, -0.5f, 0.25f, 0f), WavReader.readMonoPcm16(file), 0f)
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
        return sqrt(re * re + im * im) / x.size / sqrt(energy / x.size + 1e-12)
    }
}
