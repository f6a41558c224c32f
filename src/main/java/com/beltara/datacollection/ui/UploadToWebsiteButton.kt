/*
 * Two Compose buttons upload recordings through WebsiteRecordingUploader and show the outcome as
 * small text beneath the button. Each keeps its own busy flag, which disables the button and swaps
 * its label while an upload runs, plus a message state. That message holds a "missing" notice, a
 * success text or an error text. File existence is checked inside the click handler before any
 * upload starts. The upload runs on Dispatchers.IO, and its Result is folded back into state in
 * the remembered coroutine scope.
 */
package com.beltara.datacollection.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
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
import com.beltara.datacollection.export.WebsiteRecordingMeta
import com.beltara.datacollection.export.WebsiteRecordingUploader
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun UploadToWebsiteButton(
    audioPath: String?,
    meta: WebsiteRecordingMeta,
    modifier: Modifier = Modifier,
    onUploadSuccess: (() -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    // These strings are resolved during composition because stringResource is composable and
    // cannot be called from the click lambda or the coroutine.
    val missing = stringResource(R.string.upload_to_website_missing)
    val done = stringResource(R.string.upload_to_website_done)
    val failed = stringResource(R.string.upload_to_website_failed)

    FilledTonalButton(
        onClick = {
            val file = audioPath?.let(::File)?.takeIf { it.exists() }
            if (file == null) {
                // A null path and a path to a deleted file both end here, without setting busy or
                // starting a coroutine.
                message.value = missing
                return@FilledTonalButton
            }
            busy.value = true
            message.value = null
            scope.launch {
                // After withContext returns, execution resumes in the remembered scope, so the
                // state writes below happen outside the IO dispatcher.
                val r = withContext(Dispatchers.IO) {
                    WebsiteRecordingUploader().upload(file, meta)
                }
                // Busy is cleared before the result is inspected, so the button is enabled again
                // after both success and failure.
                busy.value = false
                r.fold(
                    onSuccess = {
                        onUploadSuccess?.invoke()
                        message.value = done
                    },
                    onFailure = {
                        message.value = it.message?.takeIf { m -> m.isNotBlank() } ?: failed
                    },
                )
            }
        },
        modifier = modifier.fillMaxWidth(),
        enabled = !busy.value,
    ) {
        Text(
            if (busy.value) stringResource(R.string.uploading_to_website)
            else stringResource(R.string.upload_to_website),
        )
    }
    message.value?.let {
        Text(it, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
fun UploadAllToWebsiteButton(
    items: List<Pair<String, WebsiteRecordingMeta>>,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    // The context is captured here so that getString with a format argument can be called inside
    // the coroutine.
    val context = LocalContext.current
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val missing = stringResource(R.string.upload_to_website_missing)
    val failed = stringResource(R.string.upload_to_website_failed)

    Button(
        onClick = {
            val payloads = items.mapNotNull { (path, meta) ->
                val f = File(path)
                // Missing files are dropped silently. For example, with 3 items and 1 deleted
                // file, 2 are uploaded, and "missing" appears only when every file is absent.
                if (f.exists()) f to meta else null
            }
            if (payloads.isEmpty()) {
                message.value = missing
                return@Button
            }
            busy.value = true
            message.value = null
            scope.launch {
                val r = withContext(Dispatchers.IO) {
                    WebsiteRecordingUploader().uploadAll(payloads)
                }
                busy.value = false
                // On success, the count returned by uploadAll fills the format placeholder of the
                // done string.
                message.value = r.fold(
                    onSuccess = { n -> context.getString(R.string.upload_all_to_website_done, n) },
                    onFailure = { it.message?.takeIf { m -> m.isNotBlank() } ?: failed },
                )
            }
        },
        modifier = modifier.fillMaxWidth(),
        enabled = !busy.value && items.isNotEmpty(),
    ) {
        Text(
            if (busy.value) stringResource(R.string.uploading_to_website)
            else stringResource(R.string.upload_all_to_website),
        )
    }
    message.value?.let {
        Text(it, style = MaterialTheme.typography.bodySmall)
    }
}
