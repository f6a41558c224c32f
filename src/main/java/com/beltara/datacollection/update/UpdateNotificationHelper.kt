/*
 * Posts the update-available notification, and tapping it opens the app's launch activity with an
 * open_update extra. The channel is created again before every post, so the first post works even
 * if no channel exists yet. Re-creating an existing channel changes at most its name, and the
 * user's settings for it are kept.
 */
package com.beltara.datacollection.update

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.beltara.datacollection.R

object UpdateNotificationHelper {
    const val CHANNEL_ID = "beltara_updates"
    /**
     * A fixed id means a newer update notification replaces the earlier one instead of stacking.
     */
    const val NOTIFICATION_ID = 7101

    fun ensureChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.update_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT,
        )
        manager.createNotificationChannel(channel)
    }

    fun showUpdateAvailable(context: Context, versionName: String) {
        ensureChannel(context)
        // If the package has no launch activity, the method returns without showing anything.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.putExtra("open_update", true)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras; a mutability flag is required from Android 12 on.
        val pending = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(context.getString(R.string.update_notification_title))
            .setContentText(context.getString(R.string.update_notification_body, versionName))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        // If no NotificationManager is available, posting is skipped silently.
        ContextCompat.getSystemService(context, NotificationManager::class.java)
            ?.notify(NOTIFICATION_ID, notification)
    }
}
