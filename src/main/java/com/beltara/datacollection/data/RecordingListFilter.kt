/*
 * Filters recording session rows by an optional CHD category and a free-text query, and keeps only
 * rows that pass both checks. The query is matched as a lowercase substring against names,
 * optional metadata fields, the English labels of the decoded symptom and maternal-condition
 * codes, and the audio file name. A blank query or category turns its check off.
 */
package com.beltara.datacollection.data

import com.beltara.datacollection.data.local.dao.RecordingSessionListRow
import com.beltara.datacollection.util.ChdGejala
import com.beltara.datacollection.util.MaternalConditions
import java.io.File
import java.util.Locale

/**
 * Pencarian teks dan filter kategori CHD pada daftar sesi rekaman.
 */
object RecordingListFilter {

    fun filter(
        rows: List<RecordingSessionListRow>,
        query: String,
        category: String = "",
    ): List<RecordingSessionListRow> {
        // Trimming makes whitespace-only input empty, so that check is skipped; Locale.ROOT keeps
        // case folding the same whatever the device language.
        val q = query.trim().lowercase(Locale.ROOT)
        val cat = category.trim().uppercase(Locale.ROOT)
        // The category test is an exact match after uppercasing, so a label that differs only in
        // case passes, while a null chdLabel fails whenever a category is set.
        return rows.filter { row ->
            val passCategory = cat.isEmpty() ||
                (row.chdLabel?.uppercase(Locale.ROOT) == cat)
            // When the query is empty the row passes at once; otherwise fields are tried in order
            // until one contains q, and a null optional field counts as no match through == true.
            val passQuery = q.isEmpty() || run {
                row.patientName.lowercase(Locale.ROOT).contains(q) ||
                    row.recorderName.lowercase(Locale.ROOT).contains(q) ||
                    (row.chdLabel?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    (row.sex?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    (row.city?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    (row.medicalRecordId?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    (row.parentName?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    (row.parentPhone?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    ChdGejala.decode(row.gejalaIds).any { ChdGejala.englishLabel(it).lowercase(Locale.ROOT).contains(q) } ||
                    (row.gejalaNotes?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    (row.deliveryMethod?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    (row.familyChdNotes?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    (row.maternalConditionNotes?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    MaternalConditions.decode(row.maternalConditions).any {
                        MaternalConditions.englishLabel(it).lowercase(Locale.ROOT).contains(q)
                    } ||
                    (row.auscultationPosition?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    (row.stethoscopeType?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    (row.roomNoise?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    (row.babyState?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    (row.recordingNotes?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    (row.researcherNotes?.lowercase(Locale.ROOT)?.contains(q) == true) ||
                    File(row.audioFilePath).name.lowercase(Locale.ROOT).contains(q)
            }
            passCategory && passQuery
        }
    }

    /**
     * Returns only the last path segment, or an empty string for a null or blank path.
     */
    fun audioFileName(path: String?): String =
        if (!path.isNullOrBlank()) File(path).name else ""
}
