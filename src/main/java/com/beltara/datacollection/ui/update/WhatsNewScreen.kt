package com.beltara.datacollection.ui.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltara.datacollection.R
import com.beltara.datacollection.update.AppUpdateClient
import com.beltara.datacollection.update.ChangelogEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The update server's changelog, each entry's title and body in the app's language. */
@Composable
fun WhatsNewScreen(languageTag: String) {
    val result = remember { mutableStateOf<Result<List<ChangelogEntry>>?>(null) }
    LaunchedEffect(Unit) {
        result.value = withContext(Dispatchers.IO) { AppUpdateClient().fetchChangelog() }
    }
    Text(stringResource(R.string.whats_new_subtitle), style = MaterialTheme.typography.bodyMedium)
    val entries = result.value ?: return
    entries.onFailure { Text(stringResource(R.string.whats_new_error), color = MaterialTheme.colorScheme.error) }
    entries.onSuccess { list ->
        if (list.isEmpty()) Text(stringResource(R.string.whats_new_empty))
        list.forEach { entry ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(entry.titleFor(languageTag), fontWeight = FontWeight.SemiBold)
                    Text(
                        stringResource(R.string.whats_new_version_meta, entry.versionName, entry.publishedAt),
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Text(entry.bodyFor(languageTag))
                }
            }
        }
    }
}
