/*
 * Counts labels into fixed NO, YES and INCONCLUSIVE buckets, returned in that order even when a
 * count is zero.
 */
package com.beltara.datacollection.data

object RecordingStatistics {

    fun countsByClass(labels: List<String?>): Map<String, Int> {
        val counts = linkedMapOf("NO" to 0, "YES" to 0, "INCONCLUSIVE" to 0)
        for (label in labels) {
            // Matching is case-sensitive, so null or any other label is dropped.
            if (label != null && counts.containsKey(label)) {
                counts[label] = counts.getValue(label) + 1
            }
        }
        return counts
    }
}
