package com.beltara.datacollection

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

/** The admin's home: users, recordings, the device's default CRF form, files and What's new. */
@Composable
fun AdminHomeScreen(
    onNavigateToUsers: () -> Unit,
    onNavigateToRecordings: () -> Unit,
    onNavigateToCrfDefault: () -> Unit,
    onNavigateToFiles: () -> Unit,
    onNavigateToWhatsNew: () -> Unit,
    onLogout: () -> Unit,
) {
    AppScreenScaffold(title = stringResource(R.string.admin), showBack = false) {
        Text(stringResource(R.string.admin_intro), style = MaterialTheme.typography.bodyMedium)
        Card(modifier = Modifier.fillMaxWidth()) {
            AdminHomeScreenColumnContent(
                onUsers = onNavigateToUsers,
                onDatabase = onNavigateToRecordings,
                onCrfDefault = onNavigateToCrfDefault,
                onFiles = onNavigateToFiles,
                onWhatsNew = onNavigateToWhatsNew,
            )
        }
        OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth(), content = LogOutLabel)
    }
}
