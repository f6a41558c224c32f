/*
 * Builds the research report as a title plus an ordered list of plain-text lines, from collection
 * rows, per-patient survey completeness and note edit audits. The companion's build lays out a
 * header, a summary of CHD label counts, one block per row and then the edit history, with blank
 * lines between sections and between entries. ResearchReportPdf renders the result and expects the
 * first line to repeat the title.
 */
package com.beltara.datacollection.export

import com.beltara.datacollection.data.FormCompleteness
import com.beltara.datacollection.data.RecordingStatistics
import com.beltara.datacollection.data.local.dao.RecordingSessionListRow
import com.beltara.datacollection.data.local.entity.NoteAuditEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class ResearchReportContent(
    val title: String,
    val lines: List<String>,
) {
    companion object {
        fun build(
            generatedAtEpochMs: Long,
            generatedByUsername: String,
            generatedByRole: String,
            deviceLabel: String,
            rows: List<RecordingSessionListRow>,
            completenessByPatient: Map<String, FormCompleteness>,
            audits: List<NoteAuditEntity>,
            locale: Locale = Locale.getDefault(),
        ): ResearchReportContent {
            // A single formatter serves every timestamp in the report, so all times use this
            // pattern and the JVM's default time zone. It is local to this call, so it is never
            // shared across threads.
            val dateFmt = SimpleDateFormat("yyyy-MM-dd HH:mm", locale)
            val out = buildList {
                // This must stay the first line: ResearchReportPdf draws the title on its own and
                // skips lines[0].
                add("BeltaRa Research Report")
                add("Generated: ${dateFmt.format(Date(generatedAtEpochMs))}")
                add("By: $generatedByUsername ($generatedByRole)")
                if (deviceLabel.isNotBlank()) add("Device: $deviceLabel")
                add("")
                val labels = rows.map { it.chdLabel }
                // Keys are matched as exact strings, and a missing class reads as 0, so a report
                // with no YES rows still prints "CHD Yes: 0".
                val counts = RecordingStatistics.countsByClass(labels)
                add("Summary")
                add("Total collections: ${rows.size}")
                add("CHD No: ${counts["NO"] ?: 0}")
                add("CHD Yes: ${counts["YES"] ?: 0}")
                add("Inconclusive: ${counts["INCONCLUSIVE"] ?: 0}")
                add("")
                add("Patients")
                if (rows.isEmpty()) {
                    add("(No collections)")
                } else {
                    rows.forEachIndexed { index, row ->
                        add("")
                        // Numbering is 1-based and follows the order of rows as passed in.
                        add("${index + 1}. ${row.patientName}")
                        add("  Patient ID: ${row.patientId}")
                        // Null or blank optional fields drop their line entirely rather than
                        // printing a placeholder.
                        if (!row.medicalRecordId.isNullOrBlank()) add("  MRN: ${row.medicalRecordId}")
                        if (!row.sex.isNullOrBlank()) add("  Sex: ${row.sex}")
                        if (!row.city.isNullOrBlank()) add("  City: ${row.city}")
                        add("  Recorded: ${dateFmt.format(Date(row.recordedAtEpochMs))}")
                        add("  Recorder: ${row.recorderName}")
                        add("  CHD: ${row.chdLabel ?: "—"}")
                        // The lookup is by patientId. A patient missing from the map gets null,
                        // shown as "Not started", and rows that share a patientId show the same
                        // status.
                        val completeness = completenessByPatient[row.patientId]
                        add("  Survey (CRF): ${completenessLabel(completeness)}")
                        // Notes are trimmed first, so "  ok " prints "ok", and null, empty or
                        // whitespace-only notes print "—".
                        add("  Recording notes: ${row.recordingNotes?.trim().orEmpty().ifBlank { "—" }}")
                        add(
                            "  Researcher notes: ${row.researcherNotes?.trim().orEmpty().ifBlank { "—" }}",
                        )
                    }
                }
                add("")
                add("Note edit history")
                if (audits.isEmpty()) {
                    add("(No note edits)")
                } else {
                    // Only the two known field names get readable labels; any other field value is
                    // printed as stored.
                    audits.forEach { entry ->
                        val fieldLabel = when (entry.field) {
                            "recordingNotes" -> "recording notes"
                            "researcherNotes" -> "researcher notes"
                            else -> entry.field
                        }
                        add("")
                        add("${dateFmt.format(Date(entry.editedAtEpochMs))} · ${entry.editorUsername}")
                        add("  Patient: ${entry.patientId}")
                        add("  Field: $fieldLabel")
                        // A blank old or new value prints "(empty)". Unlike row notes, these
                        // values are not trimmed.
                        add("  From: ${entry.oldValue.ifBlank { "(empty)" }}")
                        add("  To: ${entry.newValue.ifBlank { "(empty)" }}")
                    }
                }
            }

            return ResearchReportContent(
                title = "BeltaRa Research Report",
                lines = out,
            )
        }

        /**
         * Null means the patient has no entry in the map. The when is exhaustive over the enum, so
         * a new constant fails to compile until it gets a branch.
         */
        private fun completenessLabel(status: FormCompleteness?): String {
            return when (status) {
                null -> "Not started"
                FormCompleteness.COMPLETE -> "Complete"
                FormCompleteness.PARTIAL -> "Partial"
                FormCompleteness.EMPTY -> "Empty"
            }
        }
    }
}
