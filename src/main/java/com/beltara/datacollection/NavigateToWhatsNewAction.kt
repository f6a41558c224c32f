/*
 * A click callback that pushes the WhatsNew route onto the back stack with default options.
 */
package com.beltara.datacollection

import androidx.navigation.NavHostController

internal class NavigateToWhatsNewAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("WhatsNew")
    }
}
