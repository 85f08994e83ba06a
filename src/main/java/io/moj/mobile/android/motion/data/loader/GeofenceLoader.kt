package io.moj.mobile.android.motion.data.loader

import android.content.Context
import com.google.gson.Gson
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.util.NotificationUtils
import io.moj.mobile.android.motion.util.extension.getApp
import nl.qbusict.cupboard.ProviderCompartment
import org.koin.android.ext.android.get

/**
 * Loads the stored geofence [geofenceId] with the notification sound chosen for it (kept in the
 * "Motion.Sound.Geofences" storage item), again whenever the geofences or that item change. Null
 * when the geofence is not stored.
 */
class GeofenceLoader(
    context: Context,
    private val geofenceId: String
) : AbstractLoader<Geofence>(
    context,
    ContentUri.forEntity(Geofence::class.java),
    ContentUri.forEntityItem(Storage::class.java, SOUND_STORAGE_KEY)
) {

    override fun loadInBackground(): Geofence? {
        val compartment = context.getApp().get<ProviderCompartment>()
        val geofence = compartment.query(ContentUri.forEntity(Geofence::class.java), Geofence::class.java)
            .withSelection(SELECTION, geofenceId)
            .get() ?: return null
        val storage = compartment.get(ContentUri.forEntityItem(Storage::class.java, SOUND_STORAGE_KEY), Storage::class.java)
        // As in GeofencesLoader: without stored sound settings the geofence keeps its own sound.
        if (storage != null) {
            val sound = NotificationUtils.getGeofenceSound(NotificationUtils.getGeofenceSoundMap(Gson(), storage.value), geofence.id)
            geofence.notification?.sound = sound.sound
        }
        return geofence
    }

    companion object {
        private const val SELECTION = "Id = ?"
        private const val SOUND_STORAGE_KEY = "Motion.Sound.Geofences"
    }
}
