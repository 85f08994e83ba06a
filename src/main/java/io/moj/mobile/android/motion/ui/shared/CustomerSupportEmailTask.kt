/*
 * Collects support details in the background and opens an email app with a prefilled message.
 * doInBackground gathers the device IMEIs, the primary user's default email, the app name and
 * version, and the screen key. It formats them into a subject and body from string resources and
 * returns subject, body and recipient in an array read through the INDEX_ constants. onPostExecute
 * runs on the main thread and starts the email intent if the fragment is still resumed and an app
 * can handle it; otherwise it shows a snackbar. The fragment is held weakly, and each phase stops
 * if it has been collected.
 */
package io.moj.mobile.android.motion.ui.shared

import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import io.intercom.android.sdk.commons.utilities.DeviceUtils
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.User
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.module.utility.android.mojio.UserUtils
import io.moj.mobile.module.utility.android.os.SocialUtils
import io.moj.motion.base.preferences.Preference
import java.lang.ref.WeakReference
import nl.qbusict.cupboard.ProviderCompartment
import org.koin.android.ext.android.get

/**
 * A [AsyncTask] that generates a populated email intent populated with relevant
 * application and user information.
 */
class CustomerSupportEmailTask(
        fragment: Fragment,
        private val screenKey: String,
        private var imeis: List<String> = ArrayList()) : AsyncTask<Void?, Void?, Array<String>>() {
    private val fragmentRef: WeakReference<Fragment>

    override fun doInBackground(vararg params: Void?): Array<String>? {
        val fragment = fragmentRef.get()
        if (fragment == null) {
            Log.v(TAG, "$TAG no longer active, abandoning $TAG")
            return null
        }

        val context: Context = fragment.context ?: return null
        // The provider store is taken from the dependency container through the App application
        // context.
        val database: ProviderCompartment = (context.applicationContext as App).get()

        val imeiBuilder = StringBuilder()
        // When the caller passed no IMEIs, the list is filled from every stored Mojio, skipping
        // those whose imei is null.
        if (imeis.isEmpty()) {
            (imeis as ArrayList<String>).addAll(database.query(ContentUri.forEntity(Mojio::class.java), Mojio::class.java).list().mapNotNull { it.imei })
        }
        // Puts ", " only between entries, so ["11", "22", "33"] becomes "11, 22, 33" with no
        // trailing separator.
        for (i in imeis.indices) {
            imeiBuilder.append(imeis[i])

            if (i < imeis.size - 1) {
                imeiBuilder.append(", ")
            }
        }

        // The placeholder stays unless a primary user id is stored, that User row exists and it
        // has a default email.
        var accountEmail = context.getString(R.string.customer_support_email_account_empty)
        val primaryUserId = Preference.PRIMARY_USER.getValue(context)

        if (!TextUtils.isEmpty(primaryUserId)) {
            val primaryUser = database.get(ContentUri(User::class.java).id(primaryUserId!!).toUri(), User::class.java)
            if (primaryUser != null) {
                val defaultEmail = UserUtils.getDefaultEmail(primaryUser)
                if (defaultEmail != null) {
                    accountEmail = defaultEmail
                }
            }
        }

        // This shadows the constructor list; an empty join, meaning no IMEIs were found at all,
        // falls back to the placeholder text.
        val imeis: String = if (imeiBuilder.isNotEmpty())
            imeiBuilder.toString()
        else
            context.getString(R.string.customer_support_email_imei_empty)

        val subject: String = context.getString(R.string.customer_support_email_subject, context.getString(R.string.app_name), DeviceUtils.getAppVersion(context))
        val body: String = context.getString(R.string.customer_support_email_body, accountEmail, imeis, screenKey)

        // The order must match INDEX_SUBJECT, INDEX_BODY and INDEX_TO, which onPostExecute uses to
        // read this array.
        return arrayOf(subject, body, context.getString(R.string.customer_support_contact))
    }

    override fun onPostExecute(emailContent: Array<String>?) {
        super.onPostExecute(emailContent)

        val fragment = fragmentRef.get()
        // A null array means doInBackground gave up; a fragment that is not resumed is skipped so
        // nothing is launched from a screen that is no longer in front.
        if (emailContent == null || fragment == null || !fragment.isResumed) {
            Log.v(TAG, "Parent no longer active, abandoning ${javaClass.simpleName}")
            return
        }

        val emailIntent = SocialUtils.newEmailIntent(emailContent[INDEX_SUBJECT], emailContent[INDEX_BODY], emailContent[INDEX_TO])

        val pm = fragment.activity?.packageManager
        // resolveActivity returns null when no installed app accepts the email intent, and that
        // case shows a snackbar instead of calling startActivity.
        if (pm != null && emailIntent.resolveActivity(pm) != null) {
            fragment.startActivity(SocialUtils.newEmailIntent(
                    emailContent[INDEX_SUBJECT],
                    emailContent[INDEX_BODY],
                    emailContent[INDEX_TO]))
        } else {
            val message = fragment.getString(R.string.no_supported_intent_handler, fragment.getString(R.string.mail))
            ThemedSnackbar.DEFAULT.make(fragment.requireView(), message, Snackbar.LENGTH_SHORT).show()
        }
    }

    companion object {
        private val TAG: String = CustomerSupportEmailTask::class.java.simpleName

        /**
         * Positions in the array built at the end of doInBackground.
         */
        private const val INDEX_SUBJECT = 0
        private const val INDEX_BODY = 1
        private const val INDEX_TO = 2
    }

    init {
        fragmentRef = WeakReference(fragment)
    }
}
