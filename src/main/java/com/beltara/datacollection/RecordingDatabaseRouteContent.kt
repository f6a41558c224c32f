/*
 * Returns the recording-database route body, gated by UserAccess.canReviewDatabase on the current
 * user's role; allowed users get a non-scrolling scaffold that holds the database screen, and
 * everyone else is navigated to "Login".
 */
package com.beltara.datacollection

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.data.UserAccess
import com.beltara.datacollection.data.local.entity.UserEntity
import com.beltara.datacollection.ui.admin.RecordingDatabaseScreen

/**
 * Reading loggedInUser.value inside the lambda subscribes this content to that state, so a session
 * change recomposes it; the local user copy gives a smart-cast non-null value to pass to the
 * screen.
 */
internal fun RecordingDatabaseRouteContent(
    loggedInUser: MutableState<UserEntity?>,
    navController: NavHostController,
    repository: StetoRepository
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val user = loggedInUser.value
    if (user != null && UserAccess.canReviewDatabase(user.role)) AppScreenScaffold(stringResource(R.string.recording_database), { navController.popBackStack() }, scrollable = false) { RecordingDatabaseScreen(repository, user) }
    else LaunchedEffect(Unit) { navController.navigate("Login") }
}
