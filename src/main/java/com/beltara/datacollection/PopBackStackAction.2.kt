package com.beltara.datacollection

import androidx.navigation.NavHostController

class PopBackStackAction(private val navController: NavHostController) : Function0<Unit> {
    override fun invoke() {
        // The Boolean result from popBackStack is discarded.
        navController.popBackStack()
    }

}
