/*
 * Runs the in-app update as a plain click callback. It checks whether installs may be requested,
 * downloads the manifest's APK into the cache directory, and then starts the installer activity
 * for that file. Progress and errors reach the UI only through the two shared MutableState values.
 */
package com.beltara.datacollection

import android.content.Context
import androidx.compose.runtime.MutableState
import com.beltara.datacollection.update.ApkInstaller
import com.beltara.datacollection.update.AppUpdateClient
import com.beltara.datacollection.update.AppUpdateManifest
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AppNavHostUpdateAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val updateError: MutableState<String?>,
    private val updateDownloading: MutableState<Boolean>,
    private val update: AppUpdateManifest
) : () -> Unit {
    override operator fun invoke() {
        scope.launch {
            // If this check fails, it sets the error, tries to open the settings intent, and
            // stops. The user must press again afterwards.
            if (!ApkInstaller.canRequestPackageInstalls(context)) {
                updateError.value =
                    context.getString(R.string.update_permission_needed)
                runCatching {
                    context.startActivity(ApkInstaller.settingsIntent(context))
                }
                return@launch
            }
            updateDownloading.value = true
            updateError.value = null

            // The file name is fixed, so every download goes to the same cache path.
            val dest = File(context.cacheDir, "beltara-update.apk")
            val result = withContext(Dispatchers.IO) {
                AppUpdateClient().downloadApk(
                    update.apkUrl,
                    dest,
                    update.apkSha256
                )
            }

            // This is cleared before the result is examined, so the downloading state ends on both
            // success and failure.
            updateDownloading.value = false

            // A failed download and a failed installer launch both end with the same generic error
            // text.
            val apk = result.getOrNull()
            if (apk != null) {
                runCatching {
                    context.startActivity(ApkInstaller.installIntent(context, apk))
                }.onFailure {
                    updateError.value =
                        context.getString(R.string.update_error)
                }
            } else {
                updateError.value =
                    context.getString(R.string.update_error)
            }
        }
    }
}
