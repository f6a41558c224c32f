package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.update.AppUpdateManifest

internal class AppNavHostDismissUpdateLambda(
    private val `pendingUpdateDelegate`: MutableState<AppUpdateManifest?>
) : Function0<Unit> {
    override operator fun invoke() {
                // Only clears the pending manifest. Download and error state stay unchanged.
                `pendingUpdateDelegate`.value = null
    }
}
