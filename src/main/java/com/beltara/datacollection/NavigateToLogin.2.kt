package com.beltara.datacollection

import androidx.navigation.NavHostController

/**
 * Throws if no destination in the nav graph has the route "Login".
 */
fun navigateToLogin(navController: NavHostController) {
    navController.navigate("Login")
}
