/*
 * Builds a callback that declines the template in the background, clears the pending id and title,
 * and opens the collector CRF picker.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The launch is not awaited, so the clearing and navigation run at once, before the decline
 * finishes and whatever its outcome.
 */
fun declineAndOpenPicker(
    scope: CoroutineScope,
    navController: NavHostController,
    app: BeltaRaApplication,
    templateId: String,
    pendingNewCrfId: MutableState<String?>,
    pendingNewCrfTitle: MutableState<String?>
): () -> Unit = {
    scope.launch { declineTemplate(app, templateId) }
    pendingNewCrfId.value = null
    pendingNewCrfTitle.value = null
    navController.navigate(crfPickerRoute("collector"))
}
