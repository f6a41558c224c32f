package com.beltara.datacollection.ui.recording

import androidx.compose.ui.geometry.Offset

/**
 * Auscultation-point marker positions for the torso image.
 *
 * All coordinates are normalized (0..1) within the image.
 */
object AptmMarkerLayout {
    /** Width / height of the torso image the centers below are normalized to. */
    const val IMAGE_ASPECT_RATIO: Float = 1.7241379f

    /**
     * markers looks up each of "A", "P", "T", "M" here with getValue, so a missing key throws
     * NoSuchElementException when the object initializes.
     */
    private val imageCenters = mapOf(
        "A" to Offset(0.406f, 0.4069f),
        "P" to Offset(0.518f, 0.4138f),
        "T" to Offset(0.522f, 0.7f),
        "M" to Offset(0.638f, 0.7069f),
    )

    /** Marker centers in normalized image coordinates, ordered A, P, T, M. */
    val markers: List<Pair<String, Offset>> =
        listOf("A", "P", "T", "M").map { it to imageCenters.getValue(it) }
}
