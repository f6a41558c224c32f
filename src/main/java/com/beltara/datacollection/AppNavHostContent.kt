package com.beltara.datacollection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.beltara.datacollection.data.CollectionDraft
import com.beltara.datacollection.data.local.entity.UserEntity
import com.beltara.datacollection.ui.collection.ConsentScreen
import com.beltara.datacollection.ui.collection.signatureHasInk

import java.time.LocalDate

/**
 * Holds the shared draft, signature and user state, so consent edits outlive this screen and the
 * Recording route can read them.
 */
private class ConsentRouteContent(
    private val loggedInUser: MutableState<UserEntity?>,
    private val collectionDraft: MutableState<CollectionDraft>,
    private val signatureStrokes: MutableState<List<List<Offset>>>,
    private val signatureSize: MutableState<IntSize>,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        backStackEntry: NavBackStackEntry
    ) {
        // A null user, or any role other than exactly "COLLECTOR", takes the else branch and is
        // sent back.
        if (loggedInUser.value?.role == "COLLECTOR") {
            AppScreenScaffold(
                title = stringResource(R.string.consent),
                onBack = { navController.popBackStack() }
            ) {
                // Reading both states here makes every name, date, relationship or stroke change
                // recompose the screen.
                val draft = collectionDraft.value
                val strokes = signatureStrokes.value
                // Each stroke change also recomputes signatureComplete from the same strokes, so
                // the flag always matches the drawing.
                ConsentScreen(
                    draft = draft,
                    strokes = strokes,
                    onConsentNameChange = { name: String ->
                        collectionDraft.value = collectionDraft.value.copy(consentName = name)
                    },
                    onConsentDateChange = { date: LocalDate ->
                        collectionDraft.value = collectionDraft.value.copy(consentDate = date)
                    },
                    onConsentRelationshipChange = { relationship: String ->
                        collectionDraft.value = collectionDraft.value.copy(consentRelationship = relationship)
                    },
                    onStrokesChanged = { newStrokes: List<List<Offset>> ->
                        signatureStrokes.value = newStrokes
                        collectionDraft.value = collectionDraft.value.copy(
                            signatureComplete = signatureHasInk(newStrokes)
                        )
                    },
                    onSizeKnown = { size: IntSize ->
                        signatureSize.value = size
                    },
                    onConsentGiven = { navController.navigate("Recording") },
                    onBack = { navController.popBackStack() }
                )
            }
        } else {
            // Only collectors may open the consent screen.
            LaunchedEffect(Unit) {
                // Inside LaunchedEffect(Unit) the pop runs once, not on every recomposition.
                navController.popBackStack()
            }
        }
    }
}
