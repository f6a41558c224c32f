/*
 * Shows a case report form for one patient and saves its answers as a draft or a submission. A
 * keyed effect syncs templates, may raise a prompt about one newly added template, resolves the
 * user's active template and loads or creates the patient's stored instance. The dialog callbacks
 * can swap in the new template, and the form callbacks change the answers and page or write them
 * through the repository. All state lives in remembered variables that the render branches read,
 * and an error message takes precedence over both the loading view and the form.
 */
package com.beltara.datacollection.ui.collection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.beltara.datacollection.R
import com.beltara.datacollection.data.CrfTemplateRepository
import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.data.crf.CrfJson
import com.beltara.datacollection.data.crf.CrfSchemaLogic
import com.beltara.datacollection.data.crf.CrfTemplate
import com.beltara.datacollection.ui.crf.CrfDynamicForm
import com.beltara.datacollection.ui.crf.NewCrfAvailableDialogWithDecline

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@Composable
fun CollectorCrfScreen(
    repository: StetoRepository,
    crfRepository: CrfTemplateRepository,
    patientId: String,
    userId: String,
    onFinished: () -> Unit,
    onPickOtherTemplate: () -> Unit,
) {
    // This scope belongs to the composition, so leaving the screen cancels any launched save; that
    // is why the save handlers rethrow CancellationException.
    val scope = rememberCoroutineScope()
    // Stays null until a template with at least one page loads, which keeps the loading text on
    // screen.
    var template by remember { mutableStateOf<CrfTemplate?>(null) }
    // The map is replaced, never mutated in place, on every change, so Compose sees a new value
    // and recomposes.
    var answers by remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
    var pageIndex by remember { mutableIntStateOf(0) }
    var busy by remember { mutableStateOf(false) }
    // Set when the sync fails; loading still goes on from locally held templates and the form only
    // shows a hint.
    var offline by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // The new-template dialog appears only while both this id and the title below are set.
    var pendingNewId by remember { mutableStateOf<String?>(null) }
    var pendingNewTitle by remember { mutableStateOf<String?>(null) }
    // Resolved here during composition because the coroutines below cannot call stringResource.
    val unavailableMsg = stringResource(R.string.crf_collect_unavailable)
    val saveFailedMsg = stringResource(R.string.crf_save_failed)

    // Keyed on patient and user, so a change to either cancels this run and starts the whole load
    // again.
    LaunchedEffect(patientId, userId) {
        val syncResult = crfRepository.syncTemplates()
        offline = syncResult.isFailure
        // Only the first newly added id is offered; any further new ids get no prompt here.
        val firstNew = syncResult.getOrNull()?.newlyAddedIds?.firstOrNull()
        if (firstNew != null) {
            pendingNewId = firstNew
            // Falls back to the bare id as the dialog title when that template cannot be read.
            pendingNewTitle = crfRepository.getTemplate(firstNew)?.title ?: firstNew
        }
        val templateId = crfRepository.resolveActiveTemplateId(userId)
        val loaded = templateId?.let { crfRepository.getTemplate(it) }
        // A template without pages counts as unavailable; the error branch then shows a message
        // and a Cancel button.
        if (loaded == null || loaded.schema.pages.isEmpty()) {
            errorMessage = unavailableMsg
            return@LaunchedEffect
        }
        template = loaded
        val patient = repository.getPatient(patientId)
        // When the patient record is missing, no overrides apply and the stored answers are used
        // as they are.
        val overrides = patient?.let {
            CrfSchemaLogic.patientOverrides(
                loaded.schema,
                crfRepository.patientFieldMap(it)
            )
        } ?: emptyMap()
        val instance = crfRepository.loadOrCreateInstance(patientId, loaded, overrides)
        // Overrides are put after the stored answers, so patient data wins: a stored "age" of 40
        // with an override of 41 shows 41.
        answers = CrfJson.answersFromJson(instance.answersJson).toMutableMap().apply {
            putAll(overrides)
        }
        pageIndex = 0
    }

    if (pendingNewId != null && pendingNewTitle != null) {
        NewCrfAvailableDialogWithDecline(
            title = pendingNewTitle!!,
            onYes = {
                val id = pendingNewId!!
                scope.launch {
                    // The choice is accepted first; if the template then cannot be read, the
                    // dialog closes but the old template and answers stay on screen.
                    crfRepository.acceptNewTemplate(userId, id)
                    pendingNewId = null
                    pendingNewTitle = null
                    // The answers shown and saved from here on are the new template's instance.
                    val next = crfRepository.getTemplate(id) ?: return@launch
                    val overrides = repository.getPatient(patientId)?.let {
                        CrfSchemaLogic.patientOverrides(next.schema, crfRepository.patientFieldMap(it))
                    } ?: emptyMap()
                    val instance = crfRepository.loadOrCreateInstance(patientId, next, overrides)
                    answers = CrfJson.answersFromJson(instance.answersJson).toMutableMap().apply { putAll(overrides) }
                    template = next
                    pageIndex = 0
                }
            },
            onNo = {
                val id = pendingNewId!!
                scope.launch {
                    // Declining only records the choice and closes the dialog; the current
                    // template stays.
                    crfRepository.declineNewTemplate(id)
                    pendingNewId = null
                    pendingNewTitle = null
                }
            },
            onPickOther = {
                pendingNewId?.let { id ->
                    scope.launch { crfRepository.declineNewTemplate(id) }
                }
                pendingNewId = null
                pendingNewTitle = null
                onPickOtherTemplate()
            },
        )
    }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            text = stringResource(R.string.crf_collect_title),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
        )
        template?.let { t ->
            Text(t.title, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        when {
            // This is checked before the template, so an error after the form has loaded, such as
            // a failed save, replaces the form.
            errorMessage != null -> {
                Text(errorMessage!!, color = MaterialTheme.colorScheme.error)
                // Cancel just leaves the screen and retries nothing.
                Button(onClick = onFinished, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.cancel))
                }
            }

            template == null -> {
                Text(stringResource(R.string.crf_loading))
            }

            else -> {
                val t = template!!
                CrfDynamicForm(
                    schema = t.schema,
                    answers = answers,
                    pageIndex = pageIndex,
                    busy = busy,
                    offlineHint = offline,
                    onAnswerChange = { id, value ->
                        answers = answers.toMutableMap().apply { put(id, value) }
                    },
                    onBackPage = { pageIndex = (pageIndex - 1).coerceAtLeast(0) },
                    onNextOrSubmit = {
                        val next = CrfSchemaLogic.nextPageIndex(t.schema, pageIndex, answers)
                        if (next != pageIndex && pageIndex < t.schema.pages.lastIndex) {
                            pageIndex = next
                        } else {
                            // On success busy is never reset, because onFinished leaves the
                            // screen.
                            busy = true
                            scope.launch {
                                runCatching {
                                    crfRepository.saveInstanceAnswers(patientId, t, answers, "SUBMITTED")
                                    // The template is marked last used only after its answers are
                                    // saved.
                                    crfRepository.setLastUsed(userId, t.id)
                                    onFinished()
                                }.onFailure {
                                    // A save cancelled because the form left the screen is no
                                    // failure: nothing is written to the gone screen's state.
                                    if (it is CancellationException) throw it
                                    // The error branch hides the form, so busy is reset here in
                                    // case the form is shown again.
                                    errorMessage = saveFailedMsg
                                    busy = false
                                }
                            }
                        }
                    },
                    onSaveDraft = {
                        busy = true
                        scope.launch {
                            runCatching {
                                crfRepository.saveInstanceAnswers(patientId, t, answers, "DRAFT")
                                crfRepository.setLastUsed(userId, t.id)
                            }.onFailure {
                                if (it is CancellationException) throw it
                                // A failed draft save also replaces the form with the error
                                // message.
                                errorMessage = saveFailedMsg
                            }
                            // Runs after a success and after any failure other than cancellation,
                            // which is rethrown before it.
                            busy = false
                        }
                    },
                    onSkip = onFinished,
                    onPickOtherTemplate = onPickOtherTemplate,
                )
            }
        }
    }
}
