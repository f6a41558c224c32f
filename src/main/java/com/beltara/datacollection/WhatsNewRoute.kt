/*
 * Shows the what's-new screen in the scaffold, with a back action that pops this entry off the
 * navigation stack.
 */
package com.beltara.datacollection

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.beltara.datacollection.ui.update.WhatsNewScreen

@Composable
fun AnimatedContentScope.WhatsNewRoute(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    appLanguage: State<String>,
) {
    AppScreenScaffold(title = stringResource(R.string.whats_new_title), onBack = { navController.popBackStack() }) {
        // Reading appLanguage.value here recomposes the screen whenever the app language changes.
        WhatsNewScreen(appLanguage.value)
    }
}
