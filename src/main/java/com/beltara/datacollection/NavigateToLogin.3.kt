package com.beltara.datacollection

import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope

/**
 * Built to be passed as a LaunchedEffect block. The scope argument is not used.
 */
class NavigateToLogin(private val navController: NavHostController) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(
        coroutineScope: CoroutineScope,
    ) {
        navController.navigate("Login")
    }

}
