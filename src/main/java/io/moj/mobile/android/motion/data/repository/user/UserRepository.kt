package io.moj.mobile.android.motion.data.repository.user

import io.moj.java.sdk.model.User
import io.moj.mobile.android.motion.util.livedata.ContentProviderLiveData

/**
 * The signed-in (primary) user as stored locally.
 */
interface UserRepository {

    /** The primary user, reloaded whenever the stored users change; null when none is stored. */
    fun getUser(): ContentProviderLiveData<User?>
}
