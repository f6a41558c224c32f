package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.update.AppUpdateManifest

internal class AppNavHostDismissUpdateAction(
    private val pendingUpdate: MutableState<AppUpdateManifest?>
) : () -> Unit {
    override operator fun invoke() {
        // Only clears the pending manifest. Download and error state stay unchanged.
        pendingUpdate.value = null
    }
}
