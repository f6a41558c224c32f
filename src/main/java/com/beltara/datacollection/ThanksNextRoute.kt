package com.beltara.datacollection

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.beltara.datacollection.data.CollectionDraft
import com.beltara.datacollection.data.local.entity.UserEntity
import com.beltara.datacollection.util.AgeFormatter
import java.io.File

/**
 * After a saved collection: its summary, then the CRF form, the saved collections, the next
 * patient or the end of the session. Back does nothing here, so the saved label can't be saved
 * twice.
 */
@Composable
internal fun ThanksNextRoute(
    loggedInUser: MutableState<UserEntity?>,
    collectionDraft: MutableState<CollectionDraft>,
    tempRecordingPath: MutableState<String?>,
    lastSavedPatientId: MutableState<String?>,
    resetCollection: () -> Unit,
    navController: NavHostController,
) {
    if (loggedInUser.value?.role != "COLLECTOR") {
        LaunchedEffect(Unit) { navigateToLogin(navController) }
        return
    }
    BackHandler(onBack = IgnoreBackAction)
    val draft = collectionDraft.value
    val ageLabel = AgeFormatter.ageAtRecordingLabel(
        LocalContext.current.resources,
        draft.approximateDob().toEpochDay(),
        System.currentTimeMillis(),
    )
    val chdText = stringResource(if (draft.chdPositive == true) R.string.chd_saved_yes else R.string.chd_saved_no)
    AppScreenScaffold(title = stringResource(R.string.thank_you), showBack = false) {
        ElevatedCard(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
        ) {
            ThanksNextColumnContent(
                draft.patientName,
                ageLabel,
                chdText,
                tempRecordingPath.value?.let { File(it).name }.orEmpty(),
            )(this)
        }
        Button(
            onClick = CollectorCrfNavigation(navController, lastSavedPatientId),
            modifier = Modifier.fillMaxWidth(),
            content = CrfFillButtonLabel,
        )
        FilledTonalButton(
            onClick = openSavedCollections(navController),
            modifier = Modifier.fillMaxWidth(),
            content = ViewSavedCollectionsLabel,
        )
        FilledTonalButton(onClick = resetAndOpenPatientIntake(resetCollection, navController), modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.screening_next_patient))
        }
        OutlinedButton(onClick = { navController.navigate("Goodbye") }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.end_session))
        }
    }
}
