package com.beltara.datacollection

import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sin

/** Synthetic test signals at 16 kHz: a heartbeat, optionally with a voice-band tone on top. */
object TestSignals {
    const val RATE = 16_000

    /** Two 50 Hz "lub-dub" bursts per beat at [bpm], peak about [amplitude]. */
    fun heartbeat(seconds: Double, bpm: Int = 120, amplitude: Double = 0.5, toneHz: Double = 0.0): FloatArray {
        val beat = 60.0 / bpm
        return FloatArray((seconds * RATE).toInt()) { i ->
            val t = i.toDouble() / RATE
            val inBeat = t % beat
            val lub = burst(inBeat, 0.0) + 0.7 * burst(inBeat, 0.3 * beat)
            val tone = if (toneHz > 0) 0.3 * sin(2 * PI * toneHz * t) else 0.0
            (amplitude * lub * sin(2 * PI * 50.0 * t) + tone).toFloat()
        }
    }

    fun toPcm16(samples: FloatArray): ShortArray =
        ShortArray(samples.size) { (samples[it] * 32767f).toInt().coerceIn(-32768, 32767).toShort() }

    private fun burst(t: Double, start: Double): Double {
        val x = (t - start) / 0.03
        return if (x < -3 || x > 3) 0.0 else exp(-x * x)
    }
}
