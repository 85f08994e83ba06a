package io.moj.mobile.android.motion.data.callback

import android.content.Context
import io.moj.mobile.android.motion.data.model.Storage

/**
 * Stores the returned value of the geofences' notification sounds item of the user's storage
 * (e.g. "Motion.Sound.Geofences") locally under [key], where the geofences loader reads it, then
 * hands the response on.
 */
class SoundGeofenceStorageUpdateDataPersistingCallback(
    context: Context,
    private val key: String,
    wrapped: LoggingCallback<String>?
) : DataCallback<String, Storage>(context, wrapped) {

    override fun onTransform(data: String): Storage = Storage(key, data)
}
