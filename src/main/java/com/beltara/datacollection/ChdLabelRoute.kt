/*
 * Shows the CHD screen for a logged-in user and turns its save and discard actions into repository
 * writes and navigation. All state comes in as MutableState holders shared with the caller, so
 * writes here to the draft, saving flag, recording path and last patient id are visible elsewhere.
 * Saving raises the saving flag around the repository call, then stores the patient id and moves
 * to ThanksNext. Discarding deletes the temporary recording file, clears its path and the CHD
 * answer, and returns to a fresh Recording destination.
 */
package com.beltara.datacollection

import android.widget.Toast
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.beltara.datacollection.data.CollectionDraft
import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.data.local.entity.UserEntity
import com.beltara.datacollection.ui.collection.ChdLabelScreen
import com.beltara.datacollection.update.DeviceHeartbeatWorker
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChdLabelRoute(
    private val loggedInUser: MutableState<UserEntity?>,
    private val navController: NavHostController,
    private val collectionDraft: MutableState<CollectionDraft>,
    private val savingCollection: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val tempRecordingPath: MutableState<String?>,
    private val repository: StetoRepository,
    private val signatureStrokes: MutableState<List<List<Offset>>>,
    private val signatureSize: MutableState<IntSize>,
    private val lastSavedPatientId: MutableState<String?>,
    private val app: BeltaRaApplication,
) {
    @Composable
    fun AnimatedContentScope.chdLabelComposable(it: NavBackStackEntry) {
        val user = loggedInUser.value
        val userId = user?.id
        // Without a user id nothing is drawn, and the effect keyed on Unit starts the login
        // navigation once for this composition rather than on every recomposition.
        if (userId == null) {
            LaunchedEffect(Unit) {
                navigateToLogin(navController)
            }
            return
        }
        AppScreenScaffold(
            stringResource(R.string.chd_title),
            PopBackStackAction(navController),
        ) {
            val draft = collectionDraft.value
            val saving = savingCollection.value
            val context = LocalContext.current
            val saveFailedText = stringResource(R.string.chd_save_failed)
            ChdLabelScreen(
                draft = draft,
                saving = saving,
                onDraftChange = remember { { newDraft: CollectionDraft -> collectionDraft.value = newDraft } },
                onSave = save@{
                    // Until a recording path exists, a save tap does nothing, not even raising the
                    // saving flag.
                    val recordingPath = tempRecordingPath.value
                    if (recordingPath == null) {
                        return@save
                    }
                    // The flag is raised before the coroutine starts, so ChdLabelScreen receives
                    // saving as true on the next recomposition while the write runs.
                    savingCollection.value = true
                    scope.launch {
                        val result =
                            runCatching {
                                // The draft, strokes and pad size are read inside the coroutine,
                                // so they are the values current when the save runs; the pad size
                                // goes over as separate pixel width and height.
                                val sig = signatureSize.value
                                repository.saveCollectionSession(
                                    draft = collectionDraft.value,
                                    recorderUserId = userId,
                                    audioFilePath = recordingPath,
                                    signatureStrokes = signatureStrokes.value,
                                    padWidthPx = sig.width,
                                    padHeightPx = sig.height,
                                )
                            }
                        // Any exception from the save becomes null, so a failed save leaves the
                        // user on this screen with no navigation and a short message.
                        val session = result.getOrNull()
                        // The flag is cleared before the success check, so it drops on both
                        // success and failure and never stays true after a failed save.
                        savingCollection.value = false
                        if (session == null) {
                            Toast.makeText(context, saveFailedText, Toast.LENGTH_SHORT).show()
                            return@launch
                        }
                        lastSavedPatientId.value = session.patientId
                        // A failed heartbeat does not keep the user from moving on.
                        runCatching {
                            DeviceHeartbeatWorker.sendOnce(app)
                        }
                        navController.navigate("ThanksNext")
                    }
                },
                onDiscard = {
                    tempRecordingPath.value?.let { path ->
                        File(path).delete()
                    }
                    tempRecordingPath.value = null
                    // The CHD answer belongs to the discarded recording.
                    collectionDraft.value = collectionDraft.value.copy(chdPositive = null)
                    navController.navigate("Recording") {
                        // Popping up to and including the existing Recording entry replaces it, so
                        // only one Recording destination sits on the back stack.
                        popUpTo("Recording") { inclusive = true }
                    }
                },
            )
        }
    }
}
