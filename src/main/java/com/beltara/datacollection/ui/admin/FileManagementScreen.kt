package com.beltara.datacollection.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.beltara.datacollection.R
import com.beltara.datacollection.data.StetoRepository
import kotlinx.coroutines.launch

/** Makes the export ZIP of the database and the recordings and offers it to share. */
@Composable
fun FileManagementScreen(repository: StetoRepository) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val message = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val shareTitle = stringResource(R.string.share_export_chooser)
    val exportFailed = stringResource(R.string.export_failed)
    Text(stringResource(R.string.files_intro), style = MaterialTheme.typography.bodyMedium)
    Button(
        onClick = {
            busy.value = true
            scope.launch {
                exportAndShare(context, shareTitle, repository, message, exportFailed)
                busy.value = false
            }
        },
        enabled = !busy.value,
        modifier = Modifier.fillMaxWidth(),
    ) { Text(stringResource(R.string.create_export)) }
    if (message.value.isNotEmpty()) Text(message.value)
}
