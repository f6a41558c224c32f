package com.beltara.datacollection.ui.admin

import android.media.MediaPlayer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltara.datacollection.BeltaRaApplication
import com.beltara.datacollection.R
import com.beltara.datacollection.data.NoteEditPolicy
import com.beltara.datacollection.data.RecordingListFilter
import com.beltara.datacollection.data.RecordingStatistics
import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.data.UserAccess
import com.beltara.datacollection.data.local.dao.RecordingSessionListRow
import com.beltara.datacollection.data.local.entity.UserEntity
import com.beltara.datacollection.export.ResearchReportContent
import com.beltara.datacollection.export.ResearchReportPdf
import com.beltara.datacollection.export.WebsiteRecordingMeta
import com.beltara.datacollection.ui.RecordingFilterFields
import com.beltara.datacollection.ui.RecordingSummaryLines
import com.beltara.datacollection.ui.UploadAllToWebsiteButton
import com.beltara.datacollection.ui.UploadToWebsiteButton
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The recordings of this device for review: counts by CHD class, search and category filter,
 * playback, the two notes with their edit history, the research PDF report and, for an admin,
 * the upload to the recordings website.
 */
@Composable
fun RecordingDatabaseScreen(repository: StetoRepository, user: UserEntity? = null) {
    val context = LocalContext.current
    val app = context.applicationContext as BeltaRaApplication
    val scope = rememberCoroutineScope()
    val rows = repository.observeRecordingRows().collectAsState(initial = emptyList())
    val query = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }
    val playingPath = remember { mutableStateOf<String?>(null) }
    val playerState = remember { mutableStateOf<MediaPlayer?>(null, neverEqualPolicy()) }
    val reportMessage = remember { mutableStateOf<String?>(null) }
    DisposableEffect(Unit) { PlayerDisposableEffect(playerState) }

    val counts = RecordingStatistics.countsByClass(rows.value.map { it.chdLabel })
    val shown = RecordingListFilter.filter(rows.value, query.value, category.value)
    val reportReady = stringResource(R.string.report_ready, "%s")
    val reportFailed = stringResource(R.string.report_failed)
    val shareReport = stringResource(R.string.share_report_chooser)
    // One lazy list holds the controls and the rows, so the whole screen scrolls.
    CompositionLocalProvider(LocalReviewer provides user) { LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.admin_stats_total, rows.value.size), fontWeight = FontWeight.SemiBold)
                Text(stringResource(R.string.admin_stats_breakdown, counts.getValue("YES"), counts.getValue("NO"), counts.getValue("INCONCLUSIVE")))
                RecordingFilterFields(query, category)
                FilledTonalButton(
                    onClick = {
                        scope.launch {
                            reportMessage.value = runCatching {
                                val (name, role) = user?.let { it.username to it.role } ?: ("" to "")
                                val pdf = withContext(Dispatchers.IO) {
                                    val content = ResearchReportContent.build(
                                        generatedAtEpochMs = System.currentTimeMillis(),
                                        generatedByUsername = name,
                                        generatedByRole = role,
                                        deviceLabel = app.deviceActivationPreferences.getDeviceLabel(),
                                        rows = shown,
                                        completenessByPatient = app.crfTemplateRepository.completenessByPatient(shown.map { it.patientId }),
                                        audits = repository.getAllNoteAudits(),
                                    )
                                    ResearchReportPdf.write(content, File(context.cacheDir, "beltara_report_${System.currentTimeMillis()}.pdf"))
                                }
                                shareFile(context, pdf, "application/pdf", shareReport)
                                reportReady.replace("%s", pdf.name)
                            }.getOrElse { reportFailed }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(stringResource(R.string.generate_pdf_report)) }
                reportMessage.value?.let { Text(it) }
                if (user?.let { UserAccess.canExportZipOrUpload(it.role) } == true) {
                    UploadAllToWebsiteButton(items = shown.map { it.audioFilePath to WebsiteRecordingMeta.fromRow(it) })
                }
            }
        }
        val item = RecordingDatabaseItem(shown, playingPath, playerState)
        items(
            count = shown.size,
            key = ItemKeyAt(RecordingSessionKey, shown),
            contentType = ItemContentTypeAt(NullItemContentType, shown),
        ) { index -> with(item) { Content(index) } }
    } }
}

/** The signed-in user reviewing the recordings: the notes' editor and whether it may upload. */
internal val LocalReviewer = staticCompositionLocalOf<UserEntity?> { null }

/**
 * One recording: patient, age at recording, recorder, time and CHD label, its playback, both
 * notes with their edit history and, for an admin, its upload to the website.
 */
@Composable
fun RecordingRow(row: RecordingSessionListRow, playPauseLabel: String, onPlayPause: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as BeltaRaApplication
    val scope = rememberCoroutineScope()
    val recordingNotes = remember(row.patientId, row.recordingNotes) { mutableStateOf(row.recordingNotes.orEmpty()) }
    val researcherNotes = remember(row.patientId, row.researcherNotes) { mutableStateOf(row.researcherNotes.orEmpty()) }
    val noteMessage = remember { mutableStateOf<Int?>(null) }
    val showHistory = remember { mutableStateOf(false) }
    val editor = LocalReviewer.current
    val audits = app.repository.observeNoteAuditsForPatient(row.patientId).collectAsState(initial = emptyList())
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            RecordingSummaryLines(row)
            Text(stringResource(R.string.screening_chd_result_line, row.chdLabel ?: stringResource(R.string.chd_unknown)))
            FilledTonalButton(onClick = onPlayPause) { with(PlayPauseLabel(playPauseLabel)) { Content() } }
            val canEdit = editor?.let { UserAccess.canEditReviewNotes(it.role) } == true
            OutlinedTextField(
                value = recordingNotes.value,
                onValueChange = { recordingNotes.value = it },
                label = { Text(stringResource(R.string.edit_recording_notes)) },
                enabled = canEdit,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = researcherNotes.value,
                onValueChange = { researcherNotes.value = it },
                label = { Text(stringResource(R.string.edit_researcher_notes)) },
                enabled = canEdit,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedButton(
                onClick = {
                    scope.launch {
                        val result = app.repository.updatePatientReviewNotes(
                            row.patientId,
                            editor?.username.orEmpty(),
                            recordingNotes.value,
                            researcherNotes.value,
                        )
                        recordingNotes.value = result.recordingNotes
                        researcherNotes.value = result.researcherNotes
                        noteMessage.value = when {
                            result.recordingRejectedEmpty || result.researcherRejectedEmpty -> R.string.notes_clear_blocked
                            result.anyChanged -> R.string.notes_saved
                            else -> R.string.notes_unchanged
                        }
                    }
                },
                enabled = canEdit,
            ) { Text(stringResource(R.string.save_notes)) }
            noteMessage.value?.let { Text(stringResource(it), style = MaterialTheme.typography.bodySmall) }
            TextButton(onClick = { showHistory.value = !showHistory.value }) {
                Text(stringResource(if (showHistory.value) R.string.hide_note_history else R.string.show_note_history))
            }
            if (showHistory.value) {
                if (audits.value.isEmpty()) Text(stringResource(R.string.note_history_empty))
                audits.value.forEach { audit ->
                    Text(
                        stringResource(
                            R.string.note_history_line,
                            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(audit.editedAtEpochMs)),
                            stringResource(
                                if (audit.field == NoteEditPolicy.FIELD_RECORDING_NOTES) R.string.note_field_recording else R.string.note_field_researcher,
                            ),
                            audit.oldValue,
                            audit.newValue,
                            audit.editorUsername,
                        ),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            if (editor?.let { UserAccess.canExportZipOrUpload(it.role) } == true) {
                UploadToWebsiteButton(audioPath = row.audioFilePath, meta = WebsiteRecordingMeta.fromRow(row))
            }
        }
    }
}
