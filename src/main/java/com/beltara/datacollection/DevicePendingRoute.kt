/*
 * Renders the device-pending destination as a composable route, wrapping DevicePendingScreen in
 * the app scaffold under a localized title. The screen reports approval or rejection through
 * callbacks, and each callback swaps DevicePending for its next destination.
 */
package com.beltara.datacollection

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.beltara.datacollection.ui.device.DevicePendingScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DevicePendingRoute(
    private val app: BeltaRaApplication,
    private val scope: CoroutineScope,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") entryContext: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
    ) {
        // Back is hidden here; this screen's only exits are approval (to Login) and the rejection
        // screen.
        AppScreenScaffold(title = stringResource(R.string.device_pending_title), showBack = false) {
            DevicePendingScreen(
                app,
                onApproved = {
                    navController.navigate("Login") {
                        // Popping DevicePending inclusively removes it and anything above it
                        // before Login is pushed, so Back from Login cannot return here.
                        popUpTo("DevicePending") { inclusive = true }
                    }
                },
                onRejected = {
                    navController.navigate("DeviceRejected") {
                        // Rejection replaces this entry the same way.
                        popUpTo("DevicePending") { inclusive = true }
                    }
                },
            )
        }
    }
}
