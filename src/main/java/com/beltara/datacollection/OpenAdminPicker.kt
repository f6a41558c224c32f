/*
 * Provides a no-argument callback that navigates to the route crfPickerRoute builds for "admin".
 */
package com.beltara.datacollection

import androidx.navigation.NavHostController

class OpenAdminPicker(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(crfPickerRoute("admin"))
    }
}
