package com.beltara.datacollection.audio

/**
 * The four auscultation points, recorded in this order as back-to-back segments of one WAV.
 */
object AptmProtocol {
    val LETTERS = listOf("A", "P", "T", "M")

    const val SAMPLE_RATE = 16_000
    const val SEGMENT_SECONDS = 10

    /** MFCC frames of one segment: whole N_FFT windows at HOP_LENGTH steps (309 for 10 s). */
    fun mfccFrameCount(): Int =
        1 + (SAMPLE_RATE * SEGMENT_SECONDS - MfccExtractor.N_FFT) / MfccExtractor.HOP_LENGTH
}
