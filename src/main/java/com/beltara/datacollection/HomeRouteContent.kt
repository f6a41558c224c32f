/*
 * Returns the home route body, which shows the researcher home screen only when the logged-in
 * user's role is exactly "RESEARCHER"; any other user, or no user, is sent to login.
 */
package com.beltara.datacollection

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.beltara.datacollection.data.local.entity.UserEntity

import kotlinx.coroutines.CoroutineScope

/**
 * clearSession is a suspend function, so it is passed with scope to ClearSessionAndLogin for the
 * logout action instead of being called here.
 */
internal fun HomeRouteContent(
    loggedInUser: MutableState<UserEntity?>,
    navController: NavHostController,
    app: BeltaRaApplication,
    scope: CoroutineScope,
    clearSession: suspend () -> Unit
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val user = loggedInUser.value
    if (user != null && user.role == "RESEARCHER") {
        // Because the key is Unit, the template sync runs once when this branch enters composition
        // and not on every recomposition; the result of SyncCrfTemplates(app) is invoked
        // immediately.
        LaunchedEffect(Unit) { SyncCrfTemplates(app)() }
        ResearcherHomeScreen(
            onCrfDefault = OpenAdminPicker(navController),
            onDatabase = OpenAdminRecordings(navController),
            onWhatsNew = OpenWhatsNew(navController),
            onLogout = ClearSessionAndLogin(scope, navController, clearSession)
        )
    } else LaunchedEffect(Unit) { navigateToLogin(navController) }
}
