package com.beltara.datacollection

import androidx.navigation.NavHostController

/**
 * Returns a handler; each call pushes another "Screening" entry onto the back stack.
 */
fun openScreening(navController: NavHostController): () -> Unit = {
    navController.navigate("Screening")
}
