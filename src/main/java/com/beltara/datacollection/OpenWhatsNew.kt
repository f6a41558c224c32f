/*
 * Provides a no-argument callback that pushes the WhatsNew destination onto the back stack.
 */
package com.beltara.datacollection

import androidx.navigation.NavHostController

class OpenWhatsNew(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("WhatsNew")
    }
}
