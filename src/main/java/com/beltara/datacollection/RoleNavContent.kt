/*
 * Guards the patient intake destination by the signed-in user's role and sends anyone else to the
 * Login route. For allowed users it shows the intake form inside the shared screen scaffold under
 * a localized title.
 */
package com.beltara.datacollection

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.beltara.datacollection.data.CollectionDraft
import com.beltara.datacollection.data.local.entity.UserEntity

/**
 * The user and draft states come from the host, so the role check here and the draft edits in the
 * form see the same values as the other routes.
 */
class RoleNavContent(private val loggedInUser: MutableState<UserEntity?>, private val navController: NavHostController, private val collectionDraft: MutableState<CollectionDraft>) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // Only collectors may open the intake screen; anyone else is sent to login
        if (loggedInUser.value?.role != "COLLECTOR") {
            // A null user yields a null role through ?. and is redirected too. LaunchedEffect
            // keyed on Unit makes the navigate call once after composition instead of on every
            // recomposition.
            LaunchedEffect(Unit) {
                navController.navigate("Login")
            }
            // Returning early renders nothing for this entry while the redirect is pending.
            return
        }
        // A new PatientIntakeContent is built on each composition, but it wraps the same draft
        // state, so edits are kept.
        AppScreenScaffold(
            title = stringResource(R.string.patient_intake),
            onBack = { navController.popBackStack() },
            content = {
                with(PatientIntakeContent(collectionDraft, navController)) { invoke() }
            },
        )
    }

}
