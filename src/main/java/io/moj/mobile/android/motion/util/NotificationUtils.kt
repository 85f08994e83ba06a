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
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.SoundSetting
import io.moj.mobile.android.motion.data.helper.StorageHelper
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.model.VehicleSound
import io.moj.mobile.android.motion.data.model.activity_streams.ActivityMotionStreamType
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.ui.shared.NotificationSound
import nl.qbusict.cupboard.CupboardFactory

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

    /** Storage keys of the notification sounds chosen per vehicle and per geofence. */
    private const val KEY_VEHICLE_SOUNDS = "Motion.Sound.Vehicles"
    private const val KEY_GEOFENCE_SOUNDS = "Motion.Sound.Geofences"

    /** The sound chosen for one geofence's notifications, as kept in "Motion.Sound.Geofences". */
    class GeofenceSound(
        @SerializedName("Sound")
        val sound: String? = null
    )

    /** The title of a pushed activity as this build shows it; the default build keeps it. */
    fun customizeNotificationTitle(context: Context, title: String, type: ActivityMotionStreamType): String = title

    /**
     * Whether a push about [vehicleId] may be shown: only for a vehicle of the signed-in account,
     * which the app keeps locally.
     */
    fun areNotificationsEnabled(context: Context, gson: Gson, vehicleId: String): Boolean =
        CupboardFactory.cupboard().withContext(context)
            .get(ContentUri.forEntityItem(Vehicle::class.java, vehicleId), Vehicle::class.java) != null

    fun getTripStartSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { tripStart }
    fun getTripEndedSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { tripComplete }
    fun getLowFuelSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { lowFuel }
    fun getSpeedSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { speed }
    fun getSeatbeltSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { seatbelt }
    fun getTowAlertSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { towing }
    fun getDisturbanceSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { disturbance }
    fun getEngineLightSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { checkEngine }
    fun getLowBatterySoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { lowBattery }
    fun getDtcSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { dtc }
    fun getRecallSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { recalls }
    fun getMaintenanceReminderSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { maintenanceReminder }
    fun getLowBrakeFluidSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { brakeFluidLevel }

    /** Oil and tire alerts have no sound setting of their own: they play the default sound. */
    fun getOilLevelSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { null }
    fun getOilTemperatureSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { null }
    fun getOilPressureSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { null }
    fun getTirePressureSoundNotification(context: Context, gson: Gson, vehicleId: String) = vehicleSound(context, vehicleId) { null }

    /** The geofence sounds kept in [json] by geofence id; empty when none or unreadable. */
    fun getGeofenceSoundMap(gson: Gson, json: String?): Map<String, GeofenceSound> {
        if (json == null) return emptyMap()
        return try {
            gson.fromJson<Map<String, GeofenceSound>>(json, object : TypeToken<Map<String, GeofenceSound>>() {}.type) ?: emptyMap()
        } catch (e: JsonParseException) {
            emptyMap()
        }
    }

    /** The geofence's chosen sound, the default one when none was chosen. */
    fun getGeofenceSound(soundMap: Map<String, GeofenceSound>, geofenceId: String?): GeofenceSound =
        soundMap[geofenceId] ?: GeofenceSound(NotificationSound.DEFAULT.name)

    fun getGeofenceSoundNotification(context: Context, gson: Gson, geofenceId: String): NotificationSound {
        val sound = getGeofenceSound(getGeofenceSoundMap(gson, storedItem(context, KEY_GEOFENCE_SOUNDS)?.value), geofenceId).sound
        return NotificationSound.values().firstOrNull { it.name == sound } ?: NotificationSound.DEFAULT
    }

    /**
     * The sound chosen for one kind of notification of [vehicleId], read from the locally kept
     * "Motion.Sound.Vehicles" item: the default sound when none is stored or the setting says so.
     */
    private fun vehicleSound(context: Context, vehicleId: String, setting: VehicleSound.() -> SoundSetting?): NotificationSound {
        val sounds = StorageHelper.getVehicleSoundMap(context, storedItem(context, KEY_VEHICLE_SOUNDS))
        val chosen = sounds?.get(vehicleId)?.setting() ?: return NotificationSound.DEFAULT
        return if (chosen.useDefault == true) NotificationSound.DEFAULT else chosen.notificationSound ?: NotificationSound.DEFAULT
    }

    private fun storedItem(context: Context, key: String): Storage? =
        CupboardFactory.cupboard().withContext(context)
            .get(ContentUri.forEntityItem(Storage::class.java, key), Storage::class.java)
}
