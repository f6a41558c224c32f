/*
 * Shows the device-rejected screen and, on a register-again request, clears the stored activation
 * data and switches to the registration route.
 */
package com.beltara.datacollection

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.beltara.datacollection.data.DeviceActivationStatus
import com.beltara.datacollection.ui.device.DeviceRejectedScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun AnimatedContentScope.DeviceRejectedRoute(
    backStackEntry: NavBackStackEntry,
    scope: CoroutineScope,
    navController: NavHostController,
    app: BeltaRaApplication,
) {
    // Back is hidden, so register-again is the only way out of this screen.
    AppScreenScaffold(title = stringResource(R.string.device_rejected_title), showBack = false) {
        DeviceRejectedScreen(onRegisterAgain = {
            // Reset the activation state, then restart the registration flow
            scope.launch {
                // These writes run in the launched coroutine, and the navigation below does not
                // wait for them.
                app.deviceActivationPreferences.setActivationStatus(DeviceActivationStatus.UNREGISTERED)
                app.deviceActivationPreferences.setPendingAdminPassword(null)
            }
            navController.navigate("DeviceRegister") {
                // Popping DeviceRejected inclusively means Back from the register screen cannot
                // return here.
                popUpTo("DeviceRejected") { inclusive = true }
            }
        })
    }
}
