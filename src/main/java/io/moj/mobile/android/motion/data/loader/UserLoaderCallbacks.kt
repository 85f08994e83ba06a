/*
 * Loads one User for a LoaderManager and reports it to a Listener, sending analytics events when
 * the requested id is missing or the loaded record looks incomplete. onCreateLoader records
 * userId, and onLoadFinished later puts it into the event properties.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.segment.analytics.Properties
import io.moj.java.sdk.model.User
import io.moj.motion.base.analytics.Event
import java.io.File

class UserLoaderCallbacks(
    private val context: Context,
    private val listener: Listener
) : LoaderManager.LoaderCallbacks<User> {

    var userId: String? = null

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<User> {
        userId = args?.getString(ARG_USER_ID)

        // The event is only tracked; the loader is still created with the null or empty id.
        if (userId.isNullOrEmpty()) {
            Event.USER_ID_MISSING_FROM_DB_REQUEST.track(context)
        }

        return EntityLoader(context, User::class.java, userId)
    }

    override fun onLoadFinished(loader: Loader<User>, data: User?) {
        // True when no user came back, when its id is null or empty, or when it has neither emails
        // nor phone numbers; a user with one email and no phone numbers counts as complete.
        val debugInfo = data == null || data.id.isNullOrEmpty()
                || (data.emails.isNullOrEmpty() && data.phoneNumbers.isNullOrEmpty())
        if (!debugInfo) {
            return listener.onUserLoaded(data)
        }

        val dbFile = File(context.getDatabasePath("phoenix.db").path)

        Properties().also { prop ->
            prop.putValue("User_id", userId ?: "null")
            // Writes "null" when no user was loaded and an empty string when the user exists
            // without an id, so the two cases stay distinct.
            prop.putValue("User_id_from_DB", data?.run { id ?: "" } ?: "null")
            prop.putValue("DB_exists", dbFile.exists())
            Event.USER_INFO_MISSING_FROM_DB.track(context, prop)
        }
        listener.onUserLoaded(data)
    }

    override fun onLoaderReset(loader: Loader<User>) {

    }

    interface Listener {
        fun onUserLoaded(user: User?)
    }

    companion object {
        private const val ARG_USER_ID = "ARG_USER_ID"

        fun newArguments(userId: String?) = Bundle().apply {
            putString(ARG_USER_ID, userId)
        }

        fun newInstance(context: Context, listener: Listener) =
            UserLoaderCallbacks(
                context = context,
                listener = listener
            )
    }
}
