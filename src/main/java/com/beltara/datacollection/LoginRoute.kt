/*
 * Hosts the login screen. A language choice is applied in a coroutine. A successful login stores
 * the user in memory, saves the username as the session, and navigates to the home route chosen
 * from the user's role.
 */
package com.beltara.datacollection

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.data.UserAccess
import com.beltara.datacollection.data.local.entity.UserEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun AnimatedContentScope.LoginRoute(
    backStackEntry: NavBackStackEntry,
    repository: StetoRepository,
    scope: CoroutineScope,
    navController: NavHostController,
    loggedInUser: MutableState<UserEntity?>,
    app: BeltaRaApplication,
) {
    // The cast needs this composition to run inside MainActivity; any other host throws
    // ClassCastException.
    val activity = LocalContext.current as MainActivity
    LoginScreen(repository = repository, onLanguageSelected = { tag ->
        scope.launch { applyLanguage(navController, app, tag, activity) }
    }, onLoginSuccess = { user ->
        loggedInUser.value = user
        scope.launch {
            // loggedInUser is already set, so navigation goes ahead without waiting for this
            // write.
            app.collectorPreferences.setSessionUsername(user.username)
        }
        navController.navigate(UserAccess.homeRouteName(user.role))
    })
}
