/*
 * Builds the composable body for the file-management route, which puts the repository-backed file
 * management screen inside the shared app scaffold, with a title from a string resource and a back
 * action that pops the navigation back stack.
 */
package com.beltara.datacollection

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.ui.admin.FileManagementScreen

internal fun FileManagementRouteContent(
    navController: NavHostController,
    repository: StetoRepository,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    AppScreenScaffold(stringResource(R.string.file_management), { navController.popBackStack() }) {
        FileManagementScreen(repository)
    }
}
