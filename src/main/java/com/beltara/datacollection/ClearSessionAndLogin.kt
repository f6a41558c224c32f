/*
 * Provides a no-argument callback that starts clearing the session in the given scope, then
 * navigates to Login at once without waiting, replacing any Login entry already on the back stack.
 */
package com.beltara.datacollection

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ClearSessionAndLogin(
    private val scope: CoroutineScope,
    private val navController: NavHostController,
    private val clearSession: suspend () -> Unit,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            clearSession()
        }
        navController.navigate("Login") {
            popUpTo("Login") { inclusive = true }
        }
    }
}
