package com.beltara.datacollection

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

/** The researcher's home: the device's default CRF form, the recordings database, What's new. */
@Composable
fun ResearcherHomeScreen(
    onCrfDefault: () -> Unit,
    onDatabase: () -> Unit,
    onWhatsNew: () -> Unit,
    onLogout: () -> Unit,
) {
    AppScreenScaffold(title = stringResource(R.string.researcher_home_title), showBack = false) {
        Text(stringResource(R.string.researcher_home_intro), style = MaterialTheme.typography.bodyMedium)
        Card(modifier = Modifier.fillMaxWidth()) {
            ResearcherHomeColumnContent(
                onCrfDefault = onCrfDefault,
                onDatabase = onDatabase,
                onWhatsNew = onWhatsNew,
            )(this)
        }
        OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth(), content = LogOutLabel)
    }
}
