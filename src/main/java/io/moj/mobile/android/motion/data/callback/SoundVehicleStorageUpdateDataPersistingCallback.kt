package io.moj.mobile.android.motion.data.callback

import android.content.Context
import io.moj.mobile.android.motion.data.model.Storage

/**
 * Stores the returned value of the vehicles' notification sounds item of the user's storage
 * (e.g. "Motion.Sound.Vehicles") locally under [key], where the sound loaders read it, then hands
 * the response on.
 */
class SoundVehicleStorageUpdateDataPersistingCallback(
    context: Context,
    private val key: String,
    wrapped: LoggingCallback<String>?
) : DataCallback<String, Storage>(context, wrapped) {

    override fun onTransform(data: String): Storage = Storage(key, data)
}
