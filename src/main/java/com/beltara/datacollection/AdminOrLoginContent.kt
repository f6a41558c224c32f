/*
 * Chooses what the admin-or-login route shows, based on the shared logged-in user state. An admin
 * sees the admin home screen, and a one-time effect first syncs templates and then flushes pending
 * uploads. Anyone else, including a null user, is sent to Login.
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
import kotlinx.coroutines.launch

@Suppress("ktlint:standard:function-naming", "UnusedParameter")
internal class AdminOrLoginContent(
    private val loggedInUser: MutableState<UserEntity?>,
    private val navController: NavHostController,
    private val app: BeltaRaApplication,
    private val scope: CoroutineScope,
    private val clearSession: suspend () -> Unit
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        val entity = loggedInUser.value
        // Only the exact role string "ADMIN" passes. A null user also falls to the else branch.
        if (entity?.role == "ADMIN") {
            // The keyed-on-Unit effect runs once each time this branch enters composition, not on
            // every recomposition. Sync runs before the flush.
            LaunchedEffect(Unit) {
                app.crfTemplateRepository.trySyncNowIfDue()
                app.crfTemplateRepository.flushPendingInstanceUploads()
            }
            // On logout, clearSession is launched on the given scope, so navigation to Login does
            // not wait for it.
            AdminHomeScreen(
                onNavigateToUsers = { navController.navigate("AdminUsers") },
                onNavigateToRecordings = { navController.navigate("AdminRecordings") },
                onNavigateToCrfDefault = { navController.navigate(crfPickerRoute("admin")) },
                onNavigateToFiles = { navController.navigate("AdminFiles") },
                onNavigateToWhatsNew = { navController.navigate("WhatsNew") },
                onLogout = {
                    scope.launch { clearSession() }
                    navController.navigate("Login") { popUpTo("Login") { inclusive = true } }
                }
            )
        } else {
            // Navigating inside an effect keeps navigation out of composition itself.
            LaunchedEffect(Unit) { navController.navigate("Login") }
        }
    }
}
