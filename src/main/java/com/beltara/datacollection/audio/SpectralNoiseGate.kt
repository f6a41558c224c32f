/*
 * Removes steady background noise from a mono sample stream by short-time spectral subtraction.
 * Incoming samples queue in input; each time a full frame is buffered, it is windowed, transformed
 * by fftInPlace, scaled per bin by applyGain against a running noise estimate, inverted, and
 * overlap-added into overlap/overlapWeight, which release hopSize finished samples into output.
 * process returns one sample per input sample, delayed by frameSize, and processOffline resets the
 * state and trims that delay for a whole clip. cryActivity, read at every frame, lowers the gain
 * floors and raises the subtraction.
 */
package com.beltara.datacollection.audio

import java.util.ArrayDeque
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

class SpectralNoiseGate(
    private val sampleRate: Int,
    private val heartHighHz: Float,
    private val frameSize: Int = 512,
    private val hopSize: Int = 256,
    private val inBandFloor: Float = 0.18f,
    private val outOfBandFloor: Float = 0.02f,
) {
    init {
        // The radix-2 FFT needs a power-of-two size; for 512, 512 and 511 is 0.
        require(frameSize > 0 && frameSize and (frameSize - 1) == 0)
        require(hopSize in 1..<frameSize)
    }

    // Hann window used for both analysis and synthesis.
    private val window = FloatArray(frameSize) { index ->
        0.5f * (1f - cos(2f * PI.toFloat() * index / (frameSize - 1)))
    }

    /**
     * One noise magnitude per non-negative frequency bin: 257 for a 512 frame.
     */
    private val noiseMagnitude = FloatArray(frameSize / 2 + 1)

    private val input = ArrayDeque<Float>(frameSize * 2)

    private val output = ArrayDeque<Float>(frameSize * 2)

    /**
     * Overlap-add accumulators; index 0 lines up with the oldest sample still in input.
     */
    private val overlap = FloatArray(frameSize)

    private val overlapWeight = FloatArray(frameSize)

    // Output is delayed by one frame; zeros are emitted until it has elapsed.
    private var latencyRemaining = frameSize

    private var noiseInitialized = false

    /**
     * Clamped to 0..1 when used; higher values lower the floors and raise the subtraction in
     * applyGain.
     */
    var cryActivity = 0f

    /**
     * Output sample k is the processed input sample k - frameSize, so the first frameSize results
     * are zero.
     */
    fun process(samples: FloatArray): FloatArray {
        val result = FloatArray(samples.size)
        samples.forEachIndexed { index, sample ->
            input.addLast(sample)
            processAvailableFrames()
            if (latencyRemaining > 0) {
                latencyRemaining -= 1
            } else {
                result[index] = output.pollFirst() ?: 0f
            }
        }
        return result
    }

    fun processOffline(samples: FloatArray): FloatArray {
        val activity = cryActivity
        reset()
        cryActivity = activity
        val body = process(samples)
        // frameSize zeros flush the last real samples through the delay; for 1000 samples full
        // holds 1512 values and 512..1511 are kept.
        val tail = process(FloatArray(frameSize))
        val full = FloatArray(body.size + tail.size)
        body.copyInto(full)
        tail.copyInto(full, body.size)
        return full.copyOfRange(frameSize, frameSize + samples.size)
    }

    fun reset() {
        input.clear()
        output.clear()
        overlap.fill(0f)
        overlapWeight.fill(0f)
        noiseMagnitude.fill(0f)
        noiseInitialized = false
        latencyRemaining = frameSize
    }

    private fun processAvailableFrames() {
        while (input.size >= frameSize) {
            val real = FloatArray(frameSize)
            val imaginary = FloatArray(frameSize)
            for (i in 0 until frameSize) real[i] = input.elementAt(i) * window[i]

            fftInPlace(real, imaginary)
            applyGain(real, imaginary)
            ifftInPlace(real, imaginary)

            for (i in 0 until frameSize) {
                // The synthesis window is applied again, and dividing by the summed squared window
                // below undoes both windows wherever frames overlap.
                overlap[i] += real[i] * window[i]
                overlapWeight[i] += window[i] * window[i]
            }
            repeat(hopSize) { index ->
                output.addLast(if (overlapWeight[index] > 1e-5f) overlap[index] / overlapWeight[index] else 0f)
            }
            // Shifting by hopSize and clearing the freed tail keeps the accumulators aligned with
            // input after hopSize samples are removed from it.
            overlap.copyInto(overlap, 0, hopSize, frameSize)
            overlap.fill(0f, frameSize - hopSize, frameSize)
            overlapWeight.copyInto(overlapWeight, 0, hopSize, frameSize)
            overlapWeight.fill(0f, frameSize - hopSize, frameSize)
            repeat(hopSize) { input.removeFirst() }
        }
    }

    private fun applyGain(real: FloatArray, imaginary: FloatArray) {
        val last = frameSize / 2
        for (bin in 0..last) {
            val magnitude = sqrt(real[bin] * real[bin] + imaginary[bin] * imaginary[bin])
            val oldNoise = noiseMagnitude[bin]
            // Noise estimate falls quickly and rises slowly.
            noiseMagnitude[bin] = if (!noiseInitialized) {
                magnitude
            } else {
                // Example: noise 1 and magnitude 0.5 gives 0.91, but magnitude 2 gives only 1.008,
                // so short loud sounds barely raise the estimate.
                val rate = if (magnitude < oldNoise) 0.18f else 0.008f
                oldNoise + rate * (magnitude - oldNoise)
            }

            // Example: bin 10 at 8000 Hz with frame 512 is 156.25 Hz.
            val frequencyHz = bin.toFloat() * sampleRate / frameSize
            val heartBand = frequencyHz <= heartHighHz
            val activity = cryActivity.coerceIn(0f, 1f)
            // A bin within 1.25 times the noise estimate (1.8 at full activity) counts as
            // noise-like, and in the heart band it gets the much lower floor.
            val tonalMarker = noiseInitialized && magnitude <= (activity * 0.55f + 1.25f) * noiseMagnitude[bin]
            val protectedGap = if (heartBand) 0.55f else 0.75f
            val floor = if (!heartBand) {
                outOfBandFloor * (1f - protectedGap * activity)
            } else {
                if (tonalMarker) 0.02f * (1f - 0.85f * activity)
                else inBandFloor * (1f - protectedGap * activity)
            }
            val noiseAmount = if (heartBand) 1.7f * activity else 2.2f * activity
            val overSubtraction = if (heartBand) 1.65f else 3.0f
            val gainNoise = noiseMagnitude[bin] * noiseMagnitude[bin] * (noiseAmount + overSubtraction)
            val clean = max(magnitude * magnitude - gainNoise, 0f)
            val soft = clean / (clean + gainNoise + 1e-12f)
            // Example, heart band, activity 0, noise 1, magnitude 2: the estimate becomes 1.008,
            // gainNoise about 1.68, clean about 2.32, gain about 0.76, above the 0.18 floor.
            val gain = max(sqrt(soft), floor)

            real[bin] *= gain
            imaginary[bin] *= gain
            // Apply the same gain to the mirrored negative-frequency bin.
            if (bin in 1 until last) {
                real[frameSize - bin] *= gain
                imaginary[frameSize - bin] *= gain
            }
        }
        noiseInitialized = true
    }

    private fun fftInPlace(real: FloatArray, imaginary: FloatArray) {
        val size = real.size
        var reversed = 0
        // Builds the bit-reversed index incrementally by carrying from the top bit, and swaps each
        // pair once when index < reversed.
        for (index in 1 until size) {
            var bit = size shr 1
            while (reversed and bit != 0) {
                reversed = reversed xor bit
                bit = bit shr 1
            }
            reversed = reversed xor bit
            if (index < reversed) {
                real[index] = real[reversed].also { real[reversed] = real[index] }
                imaginary[index] = imaginary[reversed].also { imaginary[reversed] = imaginary[index] }
            }
        }

        var length = 2
        // Butterfly stages of doubling length; the twiddle advances by complex multiplication with
        // the step instead of calling cos and sin per element.
        while (length <= size) {
            val angle = (-2.0 * PI / length).toFloat()
            val stepReal = cos(angle)
            val stepImaginary = sin(angle)
            for (offset in 0 until size step length) {
                var twiddleReal = 1f
                var twiddleImaginary = 0f
                for (i in 0 until length / 2) {
                    val lower = offset + i
                    val upper = lower + length / 2
                    val productReal = real[upper] * twiddleReal - imaginary[upper] * twiddleImaginary
                    val productImaginary = real[upper] * twiddleImaginary + imaginary[upper] * twiddleReal
                    val oldReal = real[lower]
                    val oldImaginary = imaginary[lower]
                    real[lower] = oldReal + productReal
                    imaginary[lower] = oldImaginary + productImaginary
                    real[upper] = oldReal - productReal
                    imaginary[upper] = oldImaginary - productImaginary
                    val nextReal = twiddleReal * stepReal - twiddleImaginary * stepImaginary
                    twiddleImaginary = twiddleReal * stepImaginary + twiddleImaginary * stepReal
                    twiddleReal = nextReal
                }
            }
            length = length shl 1
        }
    }

    private fun ifftInPlace(real: FloatArray, imaginary: FloatArray) {
        // Inverse transform by conjugating, running the forward transform, conjugating back and
        // dividing by the size.
        for (index in imaginary.indices) imaginary[index] = -imaginary[index]
        fftInPlace(real, imaginary)
        val scale = 1f / real.size
        for (index in real.indices) {
            real[index] *= scale
            imaginary[index] = -imaginary[index] * scale
        }
    }
}
