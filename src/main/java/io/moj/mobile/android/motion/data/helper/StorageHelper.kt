package io.moj.mobile.android.motion.data.helper

import android.content.Context
import io.moj.java.sdk.Resource
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.callback.StorageUpdateDataPersistingCallback
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.model.VehicleSound
import io.moj.motion.base.preferences.Preference
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Terms of service answers are kept in the primary user's storage, one key per terms, with the
 * value "true" or "false".
 */
object StorageHelper : KoinComponent {

    /**
     * Stores the answer on the server and, once written, locally. Nothing is sent without a
     * context.
     */
    fun updateTosStatus(context: Context?, key: String, accepted: Boolean, callback: LoggingCallback<String>? = null) {
        if (context == null) return
        val userId = Preference.PRIMARY_USER.getValue(context)
        get<MojioClient>().v1Api!!
            .updateStorage(Resource.USER.path, userId, key, if (accepted) ACCEPTED else DECLINED)
            .enqueue(StorageUpdateDataPersistingCallback(context, key, callback))
    }

    /**
     * Null when no answer is stored; any stored value other than "accepted" is a decline, as the
     * screens that read the terms keys take it.
     */
    fun parseTosStatus(storage: Storage?): Boolean? = storage?.value?.let { it == ACCEPTED }

    private const val ACCEPTED = "accepted"
    private const val DECLINED = "declined"

    /**
     * The notification sounds of every vehicle, by vehicle id, from the stored
     * "Motion.Sound.Vehicles" item (read with the app's Gson). Null when nothing is stored or the
     * value is not such a map.
     */
    fun getVehicleSoundMap(context: Context, storage: Storage?): MutableMap<String, VehicleSound>? {
        val json = storage?.value ?: return null
        return try {
            get<Gson>().fromJson<HashMap<String, VehicleSound>>(json, object : TypeToken<HashMap<String, VehicleSound>>() {}.type)
        } catch (e: JsonParseException) {
            null
        }
    }
}
