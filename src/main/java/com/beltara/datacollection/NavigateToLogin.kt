package com.beltara.datacollection

import androidx.navigation.NavHostController

/** Volta ao login. */
class NavigateToLogin(
    private val navController: NavHostController,
) {
    /**
     * No popUpTo, so the current screen stays beneath Login.
     */
    suspend operator fun invoke() {
        navController.navigate("Login")
    }
}
