/*
 * Bundles level metrics with a status; isAcceptable always returns true and isBad always false.
 */
package com.beltara.datacollection.audio

data class SignalQuality(
    val rms: Float,
    val peak: Float,
    val clipRatio: Float,
    val status: SignalStatus,
) {
    val isAcceptable: Boolean
        get() = true

    val isBad: Boolean
        get() = false
}
