package com.beltara.datacollection.ui.crf

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.beltara.datacollection.R
import com.beltara.datacollection.data.CrfTemplateRepository
import com.beltara.datacollection.data.crf.CrfTemplate

@Composable
fun NewCrfAvailableDialog(
    repository: CrfTemplateRepository,
    templates: List<CrfTemplate>,
    userId: String,
    onChooseLibrary: () -> Unit,
    onAccepted: (templateId: String) -> Unit = {},
) {
    val pendingIds by repository.observePendingNewTemplateIds()
        .collectAsStateWithLifecycle(initialValue = emptySet())
    val nextId = pendingIds.firstOrNull() ?: return
    val title = templates.firstOrNull { it.id == nextId }?.title ?: nextId

    AlertDialog(
        onDismissRequest = {}, // blocked: the user has to answer
        title = { Text(stringResource(R.string.crf_new_available_title)) },
        text = { Text(stringResource(R.string.crf_new_available_body, title)) },
        confirmButton = {
            TextButton(onClick = { onAccepted(nextId) }) {
                Text(stringResource(R.string.crf_new_use_yes))
            }
        },
        dismissButton = {
            TextButton(onClick = onChooseLibrary) {
                Text(stringResource(R.string.crf_new_pick_other))
            }
        },
    )
}

/**
 * Version with an explicit decline (Yes / No).
 */
@Composable
fun NewCrfAvailableDialogWithDecline(
    title: String,
    onYes: () -> Unit,
    onNo: () -> Unit,
    onPickOther: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onNo,
        title = { Text(stringResource(R.string.crf_new_available_title)) },
        text = { Text(stringResource(R.string.crf_new_available_body, title)) },
        confirmButton = {
            TextButton(onClick = onYes) {
                Text(stringResource(R.string.crf_new_use_yes))
            }
        },
        dismissButton = {
            Row {
                TextButton(onClick = onPickOther) {
                    Text(stringResource(R.string.crf_new_pick_other))
                }
                TextButton(onClick = onNo) {
                    Text(stringResource(R.string.crf_new_use_no))
                }
            }
        },
    )
}
