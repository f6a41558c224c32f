/*
 * Builds a callback; each call launches a coroutine in the given scope that declines the template
 * and then clears the pending id and title.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun declineTemplateAction(
    scope: CoroutineScope,
    app: BeltaRaApplication,
    templateId: String,
    pendingNewCrfId: MutableState<String?>,
    pendingNewCrfTitle: MutableState<String?>
): () -> Unit = {
    scope.launch {
        declineTemplateAndReset(app, templateId, pendingNewCrfId, pendingNewCrfTitle)
    }
}
