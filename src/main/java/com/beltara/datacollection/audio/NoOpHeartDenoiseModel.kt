package com.beltara.datacollection.audio

/** Pass-through denoiser: returns the samples unchanged. */
object NoOpHeartDenoiseModel : HeartDenoiseModel {
    /**
     * Returns the same array instance, so changing the result changes the input.
     */
    override fun enhance(samples: FloatArray): FloatArray = samples
}
