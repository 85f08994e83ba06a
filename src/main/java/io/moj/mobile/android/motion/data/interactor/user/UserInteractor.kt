package io.moj.mobile.android.motion.data.interactor.user

import io.moj.java.sdk.model.User
import io.moj.mobile.android.motion.data.repository.user.UserRepository
import io.moj.mobile.android.motion.util.livedata.ContentProviderLiveData

/**
 * The signed-in (primary) user for the screens.
 */
class UserInteractor(userRepository: UserRepository) {

    /** The primary user, reloaded whenever the stored users change. */
    val userLive: ContentProviderLiveData<User?> = userRepository.getUser()

    /**
     * The primary user now: the last value observed, or else read from the database on the
     * calling thread. Null when no user is stored.
     */
    val user: User?
        get() = userLive.value ?: userLive.contentProviderValue
}
