package com.beltara.datacollection.ui.collection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.beltara.datacollection.R
import com.beltara.datacollection.data.CollectionDraft

/**
 * The CHD answer for the recorded patient. Save stays disabled until yes or no is chosen (an
 * unanswered draft must not be stored as negative) and while saving; discard records again.
 */
@Composable
fun ChdLabelScreen(
    draft: CollectionDraft,
    saving: Boolean,
    onDraftChange: (CollectionDraft) -> Unit,
    onSave: () -> Unit,
    onDiscard: () -> Unit,
) {
    Text(stringResource(R.string.chd_label), style = MaterialTheme.typography.titleMedium)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(
            selected = draft.chdPositive == true,
            onClick = { onDraftChange(draft.copy(chdPositive = true)) },
            label = { Text(stringResource(R.string.chd_yes)) },
            enabled = !saving,
        )
        FilterChip(
            selected = draft.chdPositive == false,
            onClick = { onDraftChange(draft.copy(chdPositive = false)) },
            label = { Text(stringResource(R.string.chd_no)) },
            enabled = !saving,
        )
    }
    if (draft.chdPositive == null) {
        Text(stringResource(R.string.chd_select_one), style = MaterialTheme.typography.bodySmall)
    }
    Button(onClick = onSave, enabled = !saving && draft.canSave(), modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(if (saving) R.string.saving else R.string.save_continue))
    }
    OutlinedButton(onClick = onDiscard, enabled = !saving, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.redo))
    }
}
