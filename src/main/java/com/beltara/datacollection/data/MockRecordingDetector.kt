package com.beltara.datacollection.data

import java.io.File

/**
 * Classifies a recording session as a mock session (`rec_mock_*` file names) without depending on
 * Android framework types.
 */
internal object MockRecordingDetector {
    /**
     * Returns `true` when the file name of [audioFilePath] starts with `rec_mock_`, or when
     * [segmentMetaJson] contains the token `"mock":true`.
     */
    fun isMockSession(
        audioFilePath: String,
        segmentMetaJson: String,
    ): Boolean {
        // Only the last path segment is checked, so a "rec_mock_" directory name does not mark the
        // session.
        val name = File(audioFilePath).name
        if (name.startsWith("rec_mock_")) return true
        // This is a plain substring test, so "mock": true with a space does not match.
        return segmentMetaJson.contains("\"mock\":true")
    }
}
