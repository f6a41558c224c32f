/*
 * Returns a callback that navigates to the Settings route when invoked.
 */
package com.beltara.datacollection

import androidx.navigation.NavHostController

fun openSettings(navController: NavHostController): () -> Unit = {
    navController.navigate("Settings")
}
