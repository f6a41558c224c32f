package com.beltara.datacollection.ui.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.beltara.datacollection.R
import com.beltara.datacollection.data.CrfTemplateRepository
import com.beltara.datacollection.data.crf.CrfTemplate
import kotlinx.coroutines.launch

/**
 * Picks a **published** CRF template from the list observed in the repository.
 *
 * One screen, two meanings:
 * - [CrfPickerMode.COLLECTOR_LAST_USED]: tapping a card saves the user's last
 *   choice and calls `onPicked(template.id)`, with no separate
 *   Confirm.
 * - [CrfPickerMode.ADMIN_DEVICE_DEFAULT]: tapping a card saves the
 *   template as the device default at once, then calls `onPicked(template.id)`.
 */
@Composable
fun CrfTemplatePickerScreen(
    crfRepository: CrfTemplateRepository,
    mode: CrfPickerMode,
    /** The current user's id, used only in [CrfPickerMode.COLLECTOR_LAST_USED] mode, to keep each user's last choice. */
    userId: String,
    /** Called with the tapped template's id, after the choice is saved. */
    onPicked: (templateId: String) -> Unit
) {
    // Until the first emission the list is empty, so the empty-state text shows briefly even when
    // templates exist.
    val publishedTemplates by crfRepository.observePublishedTemplates()
        .collectAsStateWithLifecycle(initialValue = emptyList())
    // Null means no device default is stored; each template's own isDefault flag then decides the
    // badge.
    val deviceDefault by crfRepository.observeDeviceDefaultTemplateId()
        .collectAsStateWithLifecycle(initialValue = null)
    var message by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Resolved during composition because stringResource cannot be called from inside the
    // coroutine.
    val saveFailedText = stringResource(R.string.crf_save_failed)

    // On opening: trySyncNowIfDue with 0, so a sync is tried
    // every time the picker is reached.
    LaunchedEffect(Unit) {
        crfRepository.trySyncNowIfDue(0L)
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.crf_picker_title),
            style = MaterialTheme.typography.bodyMedium
        )
        message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }

        if (publishedTemplates.isEmpty()) {
            Text(
                text = stringResource(R.string.crf_templates_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Template ids must be unique: LazyColumn rejects duplicate keys.
                items(publishedTemplates, key = { it.id }) { template ->
                    CrfTemplateCard(
                        template = template,
                        isDeviceDefault = template.id == deviceDefault ||
                            (deviceDefault == null && template.isDefault),
                        enabled = !busy,
                        onClick = {
                            busy = true
                            scope.launch {
                                // onPicked is inside runCatching too, so an exception it throws
                                // also shows the save-failed message and re-enables the cards.
                                runCatching {
                                    when (mode) {
                                        CrfPickerMode.COLLECTOR_LAST_USED ->
                                            crfRepository.setLastUsed(userId, template.id)
                                        CrfPickerMode.ADMIN_DEVICE_DEFAULT ->
                                            crfRepository.setDeviceDefault(template.id).getOrThrow()
                                    }
                                    // On success busy stays true, so the cards remain disabled
                                    // after onPicked.
                                    onPicked(template.id)
                                }.onFailure {
                                    message = saveFailedText
                                    busy = false
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}

@Composable
private fun CrfTemplateCard(
    template: CrfTemplate,
    isDeviceDefault: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Card(modifier = Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick)) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(text = template.title, fontWeight = FontWeight.SemiBold)
            Text(
                text = "v${template.version} · ${template.status}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // The caller falls back to the template's own isDefault flag only when no device
            // default is stored, so a stored device default is the only one badged.
            if (isDeviceDefault) {
                Text(
                    text = stringResource(R.string.crf_default_badge),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            // Blank descriptions are skipped so no empty line takes up space.
            if (template.description.isNotBlank()) {
                Text(text = template.description, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
