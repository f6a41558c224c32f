/*
 * Writes a synthetic heartbeat clip: an 80 Hz tone gated by sharp pulses 1.2 times a second, saved
 * through PcmWavWriter, whose close in finally patches the header even when writing fails.
 */
package com.beltara.datacollection.audio

import java.io.File
import java.io.IOException
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

/** Synthetic heartbeat WAV for mock / offline playback. */
object MockHeartbeatWav {
    @Throws(IOException::class)
    fun write(file: File, sampleRate: Int = AptmProtocol.SAMPLE_RATE, durationSeconds: Int = 4) {
        file.parentFile?.mkdirs()
        val writer = PcmWavWriter(file, sampleRate = sampleRate)
        try {
            val total = sampleRate * durationSeconds
            val buf = ShortArray(total)
            val heartRateHz = 1.2
            for (i in 0 until total) {
                val t = i.toDouble() / sampleRate
                // Negative half-waves are clamped to 0, and the 8th power narrows each positive
                // half into a short bump with silence between beats.
                val pulse = sin(2.0 * PI * heartRateHz * t).coerceAtLeast(0.0).pow(8)
                val carrier = sin(2.0 * PI * 80.0 * t)
                val value = (pulse * carrier * 0.35 * Short.MAX_VALUE).toInt()
                buf[i] = value.toShort()
            }
            writer.appendPcm16Le(buf, buf.size)
        } finally {
            writer.close()
        }
    }
}
