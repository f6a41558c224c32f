/*
 * Syncs templates when due, marks the first newly added one as pending, then flushes pending
 * instance uploads.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableState

suspend fun syncNewTemplates(
    app: BeltaRaApplication,
    pendingNewCrfId: MutableState<String?>,
    pendingNewCrfTitle: MutableState<String?>
) {
    // A failed sync, a null result or no new ids gives an empty list, leaving both pending values
    // unchanged.
    val newIds = app.crfTemplateRepository.trySyncNowIfDue().getOrNull()?.newlyAddedIds.orEmpty()
    if (newIds.isNotEmpty()) {
        pendingNewCrfId.value = newIds.first()
        val template = app.crfTemplateRepository.getTemplate(newIds.first())
        // With no stored template for that id, the id itself becomes the title.
        pendingNewCrfTitle.value = template?.title ?: newIds.first()
    }
    app.crfTemplateRepository.flushPendingInstanceUploads()
}
