package com.beltara.datacollection.audio

/** Optional enhancement stage of [HeartSoundDenoiser], run after the spectral gate. */
interface HeartDenoiseModel {
    fun enhance(samples: FloatArray): FloatArray
}
