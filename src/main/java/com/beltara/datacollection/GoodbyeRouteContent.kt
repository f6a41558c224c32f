/*
 * Draws the goodbye route by passing the nav controller and the shared temporary recording path to
 * GoodbyeScreen.
 */
package com.beltara.datacollection

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Suppress("ktlint:standard:function-naming", "UnusedParameter")
internal class GoodbyeRouteContent(
    private val navController: NavHostController,
    private val tempRecordingPath: MutableState<String?>
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The content scope and back-stack entry are not used here.
        GoodbyeScreen(GoodbyeScreenAction(navController, tempRecordingPath))
    }
}
