/*
 * Cleans heart-sound audio one sample at a time. Each input passes through a cascaded band filter
 * and a notch, while a separate cry-band envelope measures loud vocal activity and, once it is
 * high enough, blends in a tighter low-pass. The filtered block then goes through the spectral
 * gate and the model hook, and each output sample goes through the soft expander and the AGC. The
 * envelope, noise floor, gain and peak state of those two stages persist between calls. The
 * cry-activity value is shared by every stage: it loosens the expander, lowers the AGC ceiling and
 * is handed to the gate before each block. Offline use resets everything first and ends with peak
 * normalization, and the FFT helpers serve a windowed spectral-subtraction routine.
 */
package com.beltara.datacollection.audio

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Pipeline realtime baby-cry-safe:
 *   BP heart band (20–150 Hz) + notch 50 Hz
 *   → tracking aktivitas tangis (250–3500 Hz) + conditional tight LP
 *   → spectral gate → optional model hook → soft expander → AGC ringan (+ peak norm pada mode offline).
 *
 * Notch default: [HeartSoundProcessor.NOTCH_FREQ_HZ] (50 Hz).
 */
class HeartSoundDenoiser(
    private val sampleRate: Int = AptmProtocol.SAMPLE_RATE,
    private val model: HeartDenoiseModel = NoOpHeartDenoiseModel,
) {
    /**
     * Two identical high-pass and two identical low-pass sections are run in series in
     * filterSample for a steeper roll-off than one section gives. Each keeps its own state, so
     * they cannot be shared.
     */
    private val hp1 = Biquad.highPass(sampleRate, HeartSoundProcessor.HEART_LOW_HZ, 0.707f)
    private val hp2 = Biquad.highPass(sampleRate, HeartSoundProcessor.HEART_LOW_HZ, 0.707f)
    private val lp1 = Biquad.lowPass(sampleRate, HeartSoundProcessor.HEART_HIGH_HZ, 0.707f)
    private val lp2 = Biquad.lowPass(sampleRate, HeartSoundProcessor.HEART_HIGH_HZ, 0.707f)
    private val notch = Biquad.notch(sampleRate, HeartSoundProcessor.NOTCH_FREQ_HZ, HeartSoundProcessor.NOTCH_Q)
    private val spectralGate = SpectralNoiseGate(sampleRate, HeartSoundProcessor.HEART_HIGH_HZ)

    /**
     * The cry detector path runs a high-pass then a low-pass over the raw input. It only measures
     * activity and never reaches the output.
     */
    private val cryHp = Biquad.highPass(sampleRate, HeartSoundProcessor.CRY_LOW_HZ, 0.707f)
    private val cryLp = Biquad.lowPass(sampleRate, HeartSoundProcessor.CRY_HIGH_HZ, 0.707f)
    /**
     * This pair is applied in series to the band signal only while cryActivity is at least 0.08.
     */
    private val cryTightLp1 = Biquad.lowPass(sampleRate, HeartSoundProcessor.CRY_TIGHT_LOWPASS_HZ, 0.707f)
    private val cryTightLp2 = Biquad.lowPass(sampleRate, HeartSoundProcessor.CRY_TIGHT_LOWPASS_HZ, 0.707f)

    /**
     * Dynamics state carries from sample to sample and across processInPlace calls. These starting
     * values must match those in resetDynamics.
     */
    private var noiseFloor = 0.008f
    private var agcGain = 1f
    private var peakHold = 0.05f
    private var cryEnv = 0f
    private var smoothEnv = 0f
    private var cryActivity = 0f

    /**
     * Filter and dynamics state persist, so consecutive blocks of a stream join without a restart.
     * length must not exceed samples.size, and a zero or negative length leaves the array
     * untouched.
     */
    fun processInPlace(samples: ShortArray, length: Int) {
        if (length <= 0) return
        val buffer = FloatArray(length) { i ->
            isolateHeartbeat(samples[i].toFloat() / 32768f)
        }
        // The gate receives the cry activity reached at the last sample of this block's filtering,
        // not a per-sample value.
        spectralGate.cryActivity = cryActivity
        val gated = spectralGate.process(buffer)
        val enhanced = model.enhance(gated)
        for (i in 0 until length) {
            // If the model returns fewer samples than length, the tail is written as silence.
            val value = if (i < enhanced.size) enhanced[i] else 0f
            val shaped = applyAgc(softExpand(value))
            // Scales back to 16-bit and clamps, so an AGC output of exactly 1.0 (32768) becomes
            // 32767.
            samples[i] = (shaped * 32768f).toInt()
                .coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                .toShort()
        }
    }

    /**
     * Always starts from reset state, so each call is independent of earlier ones. It uses the
     * gate's offline mode and ends with whole-array peak normalization.
     */
    fun processOffline(samples: FloatArray): FloatArray {
        reset()
        val buffer = FloatArray(samples.size) { i -> isolateHeartbeat(samples[i]) }
        spectralGate.cryActivity = cryActivity
        val gated = spectralGate.processOffline(buffer)
        val enhanced = model.enhance(gated)
        // Dinamika direset untuk tahap expander/AGC, tapi aktivitas tangis dipertahankan
        val cryActivitySnapshot = cryActivity
        // resetDynamics also zeroes cryActivity, which is why the snapshot is restored right after
        // it.
        resetDynamics()
        cryActivity = cryActivitySnapshot
        // The expander and AGC restart here with noiseFloor 0.008 and gain 1, the same starting
        // point as the realtime path.
        val result = FloatArray(enhanced.size) { i ->
            applyAgc(softExpand(enhanced[i]))
        }
        normalizePeak(result)
        return result
    }

    /**
     * Resets first, then applies only the cascaded band filter and notch, with no cry blending,
     * gating or gain.
     */
    fun bandpassOnly(samples: FloatArray): FloatArray {
        reset()
        return FloatArray(samples.size) { i -> filterSample(samples[i]) }
    }

    /**
     * Builds a fresh high-pass at low and low-pass at high on every call. It keeps no state and
     * leaves the denoiser's own filters untouched.
     */
    fun bandpassRange(samples: FloatArray, low: Float, high: Float): FloatArray {
        val lp = Biquad.highPass(sampleRate, low, 0.707f)
        val hp = Biquad.lowPass(sampleRate, high, 0.707f)
        return FloatArray(samples.size) { i -> hp.process(lp.process(samples[i])) }
    }

    /**
     * Clears all filter memories and dynamics, and zeroes the gate's cryActivity so a previous
     * value does not carry over.
     */
    fun reset() {
        hp1.reset()
        hp2.reset()
        lp1.reset()
        lp2.reset()
        notch.reset()
        cryHp.reset()
        cryLp.reset()
        cryTightLp1.reset()
        cryTightLp2.reset()
        spectralGate.reset()
        spectralGate.cryActivity = 0f
        resetDynamics()
    }

    private fun resetDynamics() {
        noiseFloor = 0.008f
        smoothEnv = 0f
        agcGain = 1f
        peakHold = 0.05f
        cryEnv = 0f
        cryActivity = 0f
    }

    /** Low-pass tight hanya saat cry; selain itu passthrough dari BP utama */
    private fun isolateHeartbeat(raw: Float): Float {
        // The cry-band sample is rectified. The envelope rises by 42% of the gap per sample and
        // falls by 4.5%, so it jumps at a cry onset and decays over tens of samples.
        val cryEst = abs(cryLp.process(cryHp.process(raw)))
        val cryAttack = 0.42f
        val cryRelease = 0.045f
        cryEnv += if (cryEst > cryEnv) cryAttack * (cryEst - cryEnv)
        else cryRelease * (cryEst - cryEnv)
        // Maps the envelope to 0..1 with full scale at 0.07; for example, cryEnv 0.035 gives 0.5.
        cryActivity = (cryEnv / 0.07f).coerceIn(0f, 1f)

        val bandSignal = filterSample(raw)
        // Below 0.08 (an envelope under about 0.0056) the band signal passes unchanged, and the
        // tight sections are not run, so their state stays as left by the last cry.
        if (cryActivity < 0.08f) return bandSignal

        val tightSignal = cryTightLp2.process(cryTightLp1.process(bandSignal))
        // Linear crossfade: at activity 0.5 the output is half band signal and half tight-filtered
        // signal.
        val mix = cryActivity
        return bandSignal * (1f - mix) + tightSignal * mix
    }

    private fun filterSample(x: Float): Float {
        var y = hp1.process(x)
        y = hp2.process(y)
        y = lp1.process(y)
        y = lp2.process(y)
        y = notch.process(y)
        return y
    }

    private fun softExpand(x: Float): Float {
        val absX = abs(x)
        val attack = 0.35f
        val release = 0.015f
        // Envelope follower with a fast attack of 0.35 and a slow release of 0.015 of the gap per
        // sample.
        smoothEnv += if (absX > smoothEnv) attack * (absX - smoothEnv) else release * (absX - smoothEnv)

        val noiseAttack = 0.0025f
        val noiseRelease = 0.0004f
        // The floor tracks the envelope only while the envelope is within 1.6 times it. Otherwise
        // it drifts very slowly toward 35% of the envelope, so loud beats barely raise it. The
        // result is clamped to 0.0015..0.06.
        if (smoothEnv < noiseFloor * 1.6f) {
            noiseFloor += noiseAttack * (smoothEnv - noiseFloor)
        } else {
            noiseFloor += noiseRelease * (smoothEnv * 0.35f - noiseFloor)
        }
        noiseFloor = noiseFloor.coerceIn(0.0015f, 0.06f)

        // During strong cry activity the floor is pushed up to 35–80% of the current envelope,
        // which widens the range of levels that get attenuated.
        if (cryActivity > 0.25f) {
            noiseFloor = max(noiseFloor, smoothEnv * (0.35f + cryActivity * 0.45f))
        }

        // With no cry, a floor of 0.008 gives a threshold of 0.0176, and an envelope of 0.0088
        // gives ratio 0.5 and gain 0.22 + 0.78*0.25 ≈ 0.415. At full cry activity the factor drops
        // to 1.5 and the minimum gain to about 0.04.
        val thresholdBoost = 2.2f - cryActivity * 0.7f
        val threshold = noiseFloor * thresholdBoost
        var gain = if (smoothEnv <= threshold) {
            val ratio = (smoothEnv / threshold.coerceAtLeast(1e-6f)).coerceIn(0f, 1f)
            val minFloor = 0.22f * (1f - cryActivity * 0.82f)
            minFloor + (1f - minFloor) * ratio * ratio
        } else {
            1f
        }
        return x * gain
    }

    /** AGC menaikkan volume sinyal terfilter, bukan menambah noise */
    private fun applyAgc(x: Float): Float {
        // The held peak decays by 0.08% per sample and jumps to any larger sample.
        peakHold = max(abs(x), peakHold * 0.9992f)
        val speech = cryActivity
        // The target brings the held peak to 0.72. For example, peakHold 0.05 gives about 14.4,
        // clamped to 10; at full cry activity the ceiling falls to 4.5, and it never goes below
        // 0.8.
        val targetGain = (HeartSoundProcessor.AUTO_GAIN_TARGET_PEAK / (peakHold + 1e-4f))
            .coerceIn(0.5f, (HeartSoundProcessor.AUTO_GAIN_MAX * (1f - speech * 0.55f)).coerceAtLeast(0.8f))
        // Gain moves 0.8% of the way to the target each sample, so it changes smoothly rather than
        // jumping at each peak.
        agcGain += 0.008f * (targetGain - agcGain)
        return (x * agcGain).coerceIn(-1f, 1f)
    }

    /**
     * Scales the whole array at once. For example, peak 0.36 gives gain 2, while peak 0.05 would
     * need 14.4 and is capped at 10. A peak below 1e-6 leaves the array alone.
     */
    private fun normalizePeak(samples: FloatArray) {
        val peak = samples.maxOfOrNull { abs(it) } ?: 0f
        if (peak < 1e-6f) return
        val gain = (HeartSoundProcessor.AUTO_GAIN_TARGET_PEAK / peak)
            .coerceAtMost(HeartSoundProcessor.AUTO_GAIN_MAX)
        for (i in samples.indices) {
            samples[i] = (samples[i] * gain).coerceIn(-1f, 1f)
        }
    }

    /**
     * Windowed overlap-add with 512-point frames and a 50% hop. Each bin gets gain snr/(snr+1),
     * floored at 0.05, so snr 1 gives 0.5. Input shorter than 1024 samples is returned as the same
     * array.
     */
    private fun wienerSpectralSubtract(samples: FloatArray): FloatArray {
        val fftSize = 512
        val hop = fftSize / 2
        if (samples.size < fftSize * 2) return samples

        val noiseSeconds = 0.75f
        // The noise profile comes from the first 0.75 s, limited to at most a third of the input
        // and at least one frame.
        val noiseEnd = minOf((sampleRate * noiseSeconds).toInt(), samples.size / 3).coerceAtLeast(fftSize)
        val noisePsd = averageMagnitude(samples, 0, noiseEnd, fftSize, hop)

        val out = FloatArray(samples.size)
        val weight = FloatArray(samples.size)
        val window = hann(fftSize)

        var offset = 0
        while (offset + fftSize <= samples.size) {
            val re = FloatArray(fftSize)
            val im = FloatArray(fftSize)
            for (i in 0 until fftSize) {
                val w = window[i]
                re[i] = samples[offset + i] * w
            }
            fftInPlace(re, im)

            for (k in 0..fftSize / 2) {
                val mag = sqrt(re[k] * re[k] + im[k] * im[k])
                val noise = if (k in noisePsd.indices) noisePsd[k] else 0f
                // Noise power is inflated by 1.35, and the tiny constant keeps empty bins from
                // dividing by zero.
                val snr = (mag * mag) / (noise * noise * 1.35f + 1e-12f)
                val gain = (snr / (snr + 1f)).coerceIn(0.05f, 1f)
                re[k] *= gain
                im[k] *= gain
                // Mirrors the gain onto the conjugate bins so the inverse stays real. Bins 0 and
                // fftSize/2 have no mirror.
                if (k in 1 until fftSize / 2) {
                    re[fftSize - k] *= gain
                    im[fftSize - k] *= gain
                }
            }

            ifftInPlace(re, im)
            for (i in 0 until fftSize) {
                val idx = offset + i
                val w = window[i]
                out[idx] += re[i] * w
                // Summing the squared window lets the later division undo the analysis and
                // synthesis windowing. Samples that no frame reaches keep their input value.
                weight[idx] += w * w
            }
            offset += hop
        }

        for (i in out.indices) {
            out[i] = if (weight[i] > 1e-6f) (out[i] / weight[i]).coerceIn(-1f, 1f) else samples[i]
        }
        return out
    }

    /**
     * Averages the magnitude per bin over every full frame between start and endExclusive. If no
     * frame fits, the zero array is returned.
     */
    private fun averageMagnitude(samples: FloatArray, start: Int, endExclusive: Int, fftSize: Int, hop: Int): FloatArray {
        val bins = fftSize / 2 + 1
        val acc = FloatArray(bins)
        val window = hann(fftSize)
        var frames = 0
        var offset = start
        while (offset + fftSize <= endExclusive) {
            val re = FloatArray(fftSize)
            val im = FloatArray(fftSize)
            for (i in 0 until fftSize) {
                re[i] = samples[offset + i] * window[i]
            }
            fftInPlace(re, im)
            for (k in 0..fftSize / 2) {
                acc[k] += sqrt(re[k] * re[k] + im[k] * im[k])
            }
            frames++
            offset += hop
        }
        if (frames == 0) return acc
        for (k in acc.indices) acc[k] /= frames
        return acc
    }

    /**
     * Symmetric Hann window that divides by n-1; the guard keeps n of 1 from dividing by zero.
     */
    private fun hann(n: Int): FloatArray = FloatArray(n) { i ->
        0.5f * (1f - cos(2f * PI.toFloat() * i / (n - 1).coerceAtLeast(1)))
    }

    /**
     * Iterative radix-2 FFT, so the length must be a power of two. It first reorders elements into
     * bit-reversed index order, then runs butterflies whose length doubles from 2 up to n.
     */
    private fun fftInPlace(real: FloatArray, imag: FloatArray) {
        val n = real.size
        var j = 0
        for (i in 1 until n) {
            var bit = n shr 1
            while (j and bit != 0) {
                j = j xor bit
                bit = bit shr 1
            }
            j = j xor bit
            if (i < j) {
                real[i] = real[j].also { real[j] = real[i] }
                imag[i] = imag[j].also { imag[j] = imag[i] }
            }
        }
        var len = 2
        while (len <= n) {
            val ang = (-2.0 * PI / len).toFloat()
            val wlenCos = cos(ang)
            val wlenSin = sin(ang)
            var i = 0
            while (i < n) {
                var wCos = 1f
                var wSin = 0f
                for (k in 0 until len / 2) {
                    val u = real[i + k]
                    val v = imag[i + k]
                    val x = real[i + k + len / 2] * wCos - imag[i + k + len / 2] * wSin
                    val y = real[i + k + len / 2] * wSin + imag[i + k + len / 2] * wCos
                    real[i + k] = u + x
                    imag[i + k] = v + y
                    real[i + k + len / 2] = u - x
                    imag[i + k + len / 2] = v - y
                    // Advances the twiddle factor by complex multiplication instead of calling cos
                    // and sin for every k.
                    val nextCos = wCos * wlenCos - wSin * wlenSin
                    wSin = wCos * wlenSin + wSin * wlenCos
                    wCos = nextCos
                }
                i += len
            }
            len = len shl 1
        }
    }

    /**
     * Computes the inverse by conjugating, running the forward transform, conjugating again and
     * dividing by n.
     */
    private fun ifftInPlace(real: FloatArray, imag: FloatArray) {
        for (i in imag.indices) imag[i] = -imag[i]
        fftInPlace(real, imag)
        val inv = 1f / real.size
        for (i in real.indices) {
            real[i] *= inv
            imag[i] = -imag[i] * inv
        }
    }
}
