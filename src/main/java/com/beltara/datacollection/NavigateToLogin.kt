package com.beltara.datacollection

import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope

/**
 * Back to login. Built to be passed as a LaunchedEffect block. The scope argument is not used.
 */
class NavigateToLogin(
    private val navController: NavHostController,
) : suspend (CoroutineScope) -> Unit {
    /**
     * No popUpTo, so the current screen stays beneath Login.
     */
    override suspend fun invoke(
        coroutineScope: CoroutineScope,
    ) {
        navController.navigate("Login")
    }
}

/**
 * Throws if no destination in the nav graph has the route "Login".
 */
fun navigateToLogin(navController: NavHostController) {
    navController.navigate("Login")
}
