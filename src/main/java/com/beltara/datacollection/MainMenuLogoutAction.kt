/*
 * Logs out from the main menu: it launches the session clear in the given scope, then navigates to
 * Login with the back stack popped.
 */
package com.beltara.datacollection

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MainMenuLogoutAction(
    private val scope: CoroutineScope,
    private val navController: NavHostController,
    private val clearSession: suspend () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The clear runs asynchronously, so the navigation below happens without waiting for it to
        // finish.
        scope.launch(
            block = ClearSessionEffect(clearSession = clearSession),
        )
        navController.navigate("Login") {
            NavigateToLoginOptions(this)
        }
    }
}
