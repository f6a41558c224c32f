package com.beltara.datacollection.util

object SignatureBounds {
    /** Keeps a point inside the pad, at least [inset] away from each edge. */
    fun clamp(x: Float, y: Float, width: Float, height: Float, inset: Float): Pair<Float, Float> {
        // An empty or negative pad maps every point to the origin.
        if (width <= 0f || height <= 0f) return 0f to 0f
        val minX = inset.coerceAtLeast(0f)
        // If inset is more than half the width, max collapses to min. This keeps coerceIn from
        // throwing.
        val maxX = (width - inset).coerceAtLeast(minX)
        val minY = inset.coerceAtLeast(0f)
        val maxY = (height - inset).coerceAtLeast(minY)
        return x.coerceIn(minX, maxX) to y.coerceIn(minY, maxY)
    }
}
