/*
 * Provides a no-argument callback that pushes the AdminRecordings destination onto the back stack.
 */
package com.beltara.datacollection

import androidx.navigation.NavHostController

class OpenAdminRecordings(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("AdminRecordings")
    }
}
