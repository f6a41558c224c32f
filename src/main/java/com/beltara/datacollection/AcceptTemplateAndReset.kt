/*
 * Accepts the template for the user through the repository, then nulls the pending id and title.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.data.local.entity.UserEntity

suspend fun acceptTemplateAndReset(
    app: BeltaRaApplication,
    user: UserEntity,
    templateId: String,
    pendingNewCrfId: MutableState<String?>,
    pendingNewCrfTitle: MutableState<String?>
) {
    app.crfTemplateRepository.acceptNewTemplate(user.id, templateId)
    // Reached only if the accept call returns normally; a thrown exception leaves both values set.
    pendingNewCrfId.value = null
    pendingNewCrfTitle.value = null
}
