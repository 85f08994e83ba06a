package io.moj.mobile.android.motion.data.helper

import android.content.Context
import io.moj.java.sdk.Resource
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.callback.StorageUpdateDataPersistingCallback
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.motion.base.preferences.Preference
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
            .updateStorage(Resource.USER.path, userId, key, accepted.toString())
            .enqueue(StorageUpdateDataPersistingCallback(context, key, callback))
    }

    /**
     * Null when no answer is stored.
     */
    fun parseTosStatus(storage: Storage?): Boolean? = storage?.value?.toBooleanStrictOrNull()
}
