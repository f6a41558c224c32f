/*
 * Builds a no-argument callback; each call launches a coroutine in the given scope that accepts
 * the template for the user and clears the pending values.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.data.local.entity.UserEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun acceptTemplateAction(
    scope: CoroutineScope,
    app: BeltaRaApplication,
    user: UserEntity,
    templateId: String,
    pendingNewCrfId: MutableState<String?>,
    pendingNewCrfTitle: MutableState<String?>
): () -> Unit = {
    scope.launch {
        acceptTemplateAndReset(app, user, templateId, pendingNewCrfId, pendingNewCrfTitle)
    }
}
