package com.beltara.datacollection

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

/** The collector's home: start a new collection, the screening, saved collections, settings. */
@Composable
fun MainMenuScreen(
    username: String,
    onStartCollection: () -> Unit,
    onScreening: () -> Unit,
    onSavedCollections: () -> Unit,
    onSettings: () -> Unit,
    onLogout: () -> Unit,
) {
    AppScreenScaffold(title = stringResource(R.string.main_menu), showBack = false) {
        Text(stringResource(R.string.main_menu_brand), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.main_menu_intro), style = MaterialTheme.typography.bodyMedium)
        Text(stringResource(R.string.signed_in_as, username), style = MaterialTheme.typography.labelLarge)
        Button(onClick = onStartCollection, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.start_process))
        }
        FilledTonalButton(onClick = onScreening, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.screening_diagnosis_title))
        }
        FilledTonalButton(onClick = onSavedCollections, modifier = Modifier.fillMaxWidth(), content = ViewSavedCollectionsLabel)
        FilledTonalButton(onClick = onSettings, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.settings))
        }
        OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth(), content = LogOutLabel)
    }
}
