/*
 * Declines the template, then nulls the pending id and title; the clearing runs only if the
 * decline returns without throwing.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableState

suspend fun declineTemplateAndReset(
    app: BeltaRaApplication,
    templateId: String,
    pendingNewCrfId: MutableState<String?>,
    pendingNewCrfTitle: MutableState<String?>
) {
    app.crfTemplateRepository.declineNewTemplate(templateId)
    pendingNewCrfId.value = null
    pendingNewCrfTitle.value = null
}
