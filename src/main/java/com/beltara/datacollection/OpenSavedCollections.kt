/*
 * Returns a callback that navigates to the SavedCollections route when invoked.
 */
package com.beltara.datacollection

import androidx.navigation.NavHostController

fun openSavedCollections(navController: NavHostController): () -> Unit = {
    navController.navigate("SavedCollections")
}
