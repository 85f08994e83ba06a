/*
 * Exposes the primary user as LiveData that observes the User entity URI of the content provider.
 * Each time contentProviderValue is read, it fetches the PRIMARY_USER preference id and queries
 * users with the "Id = ?" selection. It yields the first match, or null when no id is stored or no
 * row matches.
 */
package io.moj.mobile.android.motion.data.repository.user

import io.moj.java.sdk.model.User
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.util.livedata.ContentProviderLiveData
import io.moj.motion.base.preferences.Preference

class UserDefaultRepository(
    private val app: App,
) : UserRepository {

    override fun getUser(): ContentProviderLiveData<User?> {
        return object : ContentProviderLiveData<User?>(
            app.applicationContext.contentResolver,
            *arrayOf(ContentUri.forEntity(User::class.java))
        ) {

            override val contentProviderValue: User? get() {
                val userId = Preference.PRIMARY_USER.getValue(app.applicationContext.applicationContext as App)
                val provider = (app.applicationContext.applicationContext as App).getDataManager()
                    .withContext(app.applicationContext)
                // The stored id becomes the single bind argument for the ? placeholder in
                // userSelectionString.
                return userId?.let {
                    provider
                        .query(ContentUri.forEntity(User::class.java), User::class.java)
                        .withSelection(userSelectionString, it)
                        .list().firstOrNull()
                }
            }
        }
    }

    private val userSelectionString =
        "Id = ? "
}
