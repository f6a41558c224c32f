/*
 * Renders the collector home route. A missing user or any user whose role is not COLLECTOR is sent
 * to Login. Otherwise templates are synced once per user id, a new-CRF dialog is shown while one
 * is pending, and the main menu is drawn. The pendingNewCrfId and pendingNewCrfTitle states are
 * shared between the sync call and the dialog actions, which all receive them. Recomposition after
 * those states change is what shows or hides the dialog.
 */
package com.beltara.datacollection

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.beltara.datacollection.data.local.entity.UserEntity
import com.beltara.datacollection.ui.crf.NewCrfAvailableDialogWithDecline
import kotlinx.coroutines.CoroutineScope

internal class CollectorHomeContent(
    private val loggedInUser: MutableState<UserEntity?>,
    private val navController: NavHostController,
    private val app: BeltaRaApplication,
    private val pendingNewCrfId: MutableState<String?>,
    private val pendingNewCrfTitle: MutableState<String?>,
    private val scope: CoroutineScope,
    private val resetCollection: () -> Unit,
    private val clearSession: suspend () -> Unit,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(contentScope: AnimatedContentScope, it: NavBackStackEntry) {
        val user = loggedInUser.value
        // The role check is an exact string match, so any other role, like a null user after
        // logout, takes the redirect branch and renders nothing else.
        if (user == null || user.role != "COLLECTOR") {
            // Keyed on Unit, so the redirect launches once while this branch stays in composition,
            // not again on each recomposition.
            LaunchedEffect(
                key1 = Unit,
                block = NavigateToLoginEffect(navController = navController),
            )
        } else {
            // Keyed on user.id, so the sync runs on first composition and reruns only when a
            // different user is shown.
            LaunchedEffect(user.id) {
                syncNewTemplates(
                    app = app,
                    pendingNewCrfId = pendingNewCrfId,
                    pendingNewCrfTitle = pendingNewCrfTitle,
                )
            }
            // The dialog is composed only while a pending id is set, and its title falls back to
            // that id when no title is stored.
            pendingNewCrfId.value?.let { id ->
                NewCrfAvailableDialogWithDecline(
                    title = pendingNewCrfTitle.value ?: id,
                    onYes = acceptTemplateAction(
                        scope = scope,
                        app = app,
                        user = user,
                        templateId = id,
                        pendingNewCrfId = pendingNewCrfId,
                        pendingNewCrfTitle = pendingNewCrfTitle,
                    ),
                    onNo = declineTemplateAction(
                        scope = scope,
                        app = app,
                        templateId = id,
                        pendingNewCrfId = pendingNewCrfId,
                        pendingNewCrfTitle = pendingNewCrfTitle,
                    ),
                    onPickOther = declineAndOpenPicker(
                        scope = scope,
                        navController = navController,
                        app = app,
                        templateId = id,
                        pendingNewCrfId = pendingNewCrfId,
                        pendingNewCrfTitle = pendingNewCrfTitle,
                    ),
                )
            }
            // The menu is composed for every logged-in user, after the dialog if there is one.
            // Each callback is a new action object built from the shared scope and navController.
            MainMenuScreen(
                username = user.username,
                onStartCollection = resetAndOpenPatientIntake(
                    resetCollection = resetCollection,
                    navController = navController,
                ),
                onScreening = openScreening(navController = navController),
                onSavedCollections = openSavedCollections(navController = navController),
                onSettings = openSettings(navController = navController),
                onLogout = MainMenuLogoutAction(
                    scope = scope,
                    navController = navController,
                    clearSession = clearSession,
                ),
            )
        }
    }
}
