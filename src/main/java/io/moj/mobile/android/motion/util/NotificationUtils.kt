package io.moj.mobile.android.motion.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import io.moj.mobile.android.motion.R

object NotificationUtils {

    /**
     * Creates the channel the vehicle activity notifications are posted to (Android O and later).
     * Its id is R.id.notification_activity as a string, as FcmMessagingService posts with. The
     * channel itself has no sound: the sound chosen for each alert is played apart from the
     * notification.
     */
    fun setupChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                R.id.notification_activity.toString(),
                context.getString(R.string.notification_channel_activity_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.setSound(null, null)

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * A notification of a vehicle's activity, grouped by [vehicleId] under the vehicle's summary
     * notification. With [useDefaultSound] it sounds the default notification sound, else the raw
     * sound [soundResId], or nothing for 0. [firstAction] is added as its button when given.
     */
    fun buildNotification(
        context: Context,
        title: String,
        summary: String,
        vehicleId: String,
        channelId: String,
        useDefaultSound: Boolean,
        soundResId: Int,
        contentIntent: PendingIntent,
        firstAction: NotificationCompat.Action?,
        autoCancel: Boolean
    ): Notification {
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(summary)
            .setStyle(NotificationCompat.BigTextStyle().bigText(summary))
            .setSmallIcon(context.applicationInfo.icon)
            .setContentIntent(contentIntent)
            .setGroup(vehicleId)
            .setAutoCancel(autoCancel)

        if (useDefaultSound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        } else if (soundResId != 0) {
            builder.setSound(Uri.parse("android.resource://" + context.packageName + "/" + soundResId))
        }

        firstAction?.let { builder.addAction(it) }

        return builder.build()
    }
}
