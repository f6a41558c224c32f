/*
 * Builds a timestamped ZIP of the database file and export folder in the cache directory, then
 * offers it through the system share chooser. exportAndShare does the file work on the IO
 * dispatcher and reports the result or failure text through the shared message state.
 */
package com.beltara.datacollection.ui.admin

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.beltara.datacollection.R
import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.data.local.BeltaRaDatabase
import com.beltara.datacollection.export.ExportManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun exportAndShare(
    context: Context,
    shareTitle: String,
    repository: StetoRepository,
    message: MutableState<String>,
    exportFailed: String,
) {
    // The millisecond timestamp gives each export its own name, so an earlier ZIP is not
    // overwritten.
    val out = File(context.cacheDir, "beltara_export_${System.currentTimeMillis()}.zip")
    runCatching {
        withContext(Dispatchers.IO) {
            // Rows still in the write-ahead log are moved into the database file first, so the ZIP
            // holds everything written so far.
            BeltaRaDatabase.getInstance(context).openHelper.writableDatabase
                .query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
            ExportManager.createExportZip(repository.getDatabaseFile(), repository.getExportRootDir(), out)
        }
        shareFile(context, out, "application/zip", shareTitle)
        message.value = context.getString(R.string.export_ready, out.name)
    }.onFailure {
        // An exception with no message falls back to the caller's exportFailed text.
        message.value = it.message ?: exportFailed
    }
}

/** Offers [file] through the system chooser, readable by the app the user picks. */
fun shareFile(context: Context, file: File, mimeType: String, chooserTitle: String) {
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val share = Intent(Intent.ACTION_SEND).apply {
        type = mimeType
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The URI is also set as clip data so the read grant reaches the app picked in the
        // chooser.
        clipData = ClipData.newRawUri("", uri)
    }
    context.startActivity(Intent.createChooser(share, chooserTitle))
}
