/*
 * No-argument callback that pops the top destination; the Boolean result is discarded.
 */
package com.beltara.datacollection

internal class PopBackStackAction(val navController: androidx.navigation.NavHostController) :
    () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
