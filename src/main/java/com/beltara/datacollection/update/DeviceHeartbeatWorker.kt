/*
 * Periodically reports battery percentage and free data-partition storage to the device registry,
 * but only when the stored activation status is APPROVED and an API token is present. enqueue
 * schedules a unique six-hour periodic job that runs doWork, while sendOnce sends the same report
 * at once from the caller's coroutine. Both paths share the battery and storage readers and store
 * the time of a successful report in the activation preferences. A failed report makes the
 * scheduled job retry; sendOnce just drops it.
 */
package com.beltara.datacollection.update

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.beltara.datacollection.BeltaRaApplication
import com.beltara.datacollection.data.DeviceActivationStatus
import java.util.concurrent.TimeUnit

/**
 * Sends a heartbeat with battery level and free storage to the device registry
 * for an approved device.
 */
class DeviceHeartbeatWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // If the context is not the application class, the job reports success so WorkManager does
        // not keep retrying it.
        val app = applicationContext as? BeltaRaApplication
            ?: return Result.success()
        val preferences = app.deviceActivationPreferences
        if (preferences.getActivationStatus() != DeviceActivationStatus.APPROVED) {
            // Nothing to do if not approved.
            return Result.success()
        }
        val deviceToken = preferences.getApiToken().takeIf { it.isNotBlank() }
            ?: return Result.success()

        val batteryPct = readBatteryPct(applicationContext)
        val storageFree = readFreeStorageBytes()

        val result = app.deviceRegistryClient.heartbeat(
            apiToken = deviceToken,
            batteryPct = batteryPct,
            storageBytes = storageFree,
            appVersion = "1.8-beta",
        )
        return if (result.isSuccess) {
            // The timestamp is recorded only after a successful report.
            preferences.setLastHeartbeatEpochMs(System.currentTimeMillis())
            Result.success()
        } else {
            // WorkManager will run this job again later.
            Result.retry()
        }
    }

    companion object {
        private const val UNIQUE_NAME = "device_heartbeat"

        /**
         * Idempotent: an already scheduled heartbeat is kept.
         */
        fun enqueue(context: Context) {
            val request = PeriodicWorkRequestBuilder<DeviceHeartbeatWorker>(6, TimeUnit.HOURS)
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }

        suspend fun sendOnce(app: BeltaRaApplication) {
            val prefs = app.deviceActivationPreferences
            val token = prefs.getApiToken().takeIf { it.isNotBlank() } ?: return
            if (prefs.getActivationStatus() != DeviceActivationStatus.APPROVED) return
            val result = app.deviceRegistryClient.heartbeat(
                apiToken = token,
                batteryPct = readBatteryPct(app),
                storageBytes = readFreeStorageBytes(),
                appVersion = "1.8-beta",
            )
            if (result.isSuccess) prefs.setLastHeartbeatEpochMs(System.currentTimeMillis())
        }

        private fun readBatteryPct(context: Context): Int? {
            // Passing a null receiver returns the last sticky battery broadcast without
            // registering anything.
            val batteryStatus = context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED),
            ) ?: return null
            val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // Missing extras default to -1, and a scale of zero or less is rejected, so both give
            // null.
            if (level < 0 || scale <= 0) return null
            // For example, level 45 on scale 50 gives 4500 / 50 = 90.
            return ((level * 100f) / scale).toInt().coerceIn(0, 100)
        }

        private fun readFreeStorageBytes(): Long? = runCatching {
            val dataDir = Environment.getDataDirectory()
            val stat = StatFs(dataDir.path)
            // For example, 1000 available blocks of 4096 bytes gives 4,096,000 bytes; any
            // exception here yields null.
            stat.availableBlocksLong * stat.blockSizeLong
        }.getOrNull()
    }
}
