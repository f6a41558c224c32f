/*
 * A LaunchedEffect block that navigates to the Login route. Unlike the logout action, it sets no
 * popUpTo options.
 */
package com.beltara.datacollection

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

internal class NavigateToLoginEffect(
    private val navController: NavHostController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        navController.navigate("Login")
    }
}
