package com.beltara.datacollection

import android.media.AudioManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.beltara.datacollection.data.local.entity.UserEntity
import com.beltara.datacollection.ml.ChdPredictor
import com.beltara.datacollection.ui.screening.ScreeningDiagnosisScreen
import java.io.File
import kotlinx.coroutines.launch

/**
 * The main menu's screening: the four points recorded as in a collection but without intake,
 * then reviewed on the screening screen; completing it stores the screening, redo records again.
 */
@Composable
internal fun ScreeningRoute(
    loggedInUser: MutableState<UserEntity?>,
    app: BeltaRaApplication,
    audioManager: AudioManager,
    navController: NavHostController,
) {
    val user = loggedInUser.value
    if (user == null) {
        LaunchedEffect(Unit) { navigateToLogin(navController) }
        return
    }
    val audioPath = rememberSaveable { mutableStateOf<String?>(null) }
    val predictor = remember { ChdPredictor(app) }
    DisposableEffect(predictor) { onDispose { predictor.close() } }
    val scope = rememberCoroutineScope()
    val path = audioPath.value
    if (path == null) {
        AppScreenScaffold(title = stringResource(R.string.recording_aptm), onBack = PopBackStackAction(navController)) {
            AptmRecordingPanel(app, audioManager, "", user.username) { audioPath.value = it.absolutePath }
        }
        return
    }
    ScreeningDiagnosisScreen(
        audioPath = path,
        recordingQualities = emptyMap(),
        predictor = predictor,
        onRedo = {
            File(path).delete()
            audioPath.value = null
        },
        onComplete = { result ->
            scope.launch {
                app.repository.insertScreeningSession(user.id, path, result.toSegmentMetaJson(), result.chdStorageLabel())
                navController.popBackStack()
            }
        },
        scaffold = { title, content ->
            AppScreenScaffold(title = title, onBack = PopBackStackAction(navController)) { content() }
        },
    )
}
