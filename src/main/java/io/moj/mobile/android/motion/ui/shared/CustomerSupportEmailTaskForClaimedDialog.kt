/*
 * Builds a customer support email off the main thread, then opens a mail app with it, or shows a
 * snackbar when no app can handle it. doInBackground gathers the device IMEIs, the primary user's
 * email, the app version and the screen key into a subject, body and recipient array, with each
 * slot fixed by the INDEX constants. onPostExecute reads that array back on the main thread. The
 * fragment is held only weakly and is checked once, before any work. A null result tells
 * onPostExecute to do nothing.
 */
package io.moj.mobile.android.motion.ui.shared

import android.app.Activity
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
import org.koin.android.ext.android.getKoin

class CustomerSupportEmailTaskForClaimedDialog(fragment: Fragment, private val context: Context, private val screenKey: String, private var imeis: List<String> = ArrayList()) :
    AsyncTask<Void, Void, Array<String>?>() {
    /**
     * Weak so that a pending task does not keep the fragment alive; doInBackground only checks it
     * for null.
     */
    private val fragmentRef: WeakReference<Fragment?> = WeakReference(fragment)

    companion object {
        private val TAG = CustomerSupportEmailTaskForClaimedDialog::class.java.simpleName
        // Positions in the array returned by doInBackground; onPostExecute reads the array back by
        // these same indexes.
        private const val INDEX_SUBJECT = 0
        private const val INDEX_BODY = 1
        private const val INDEX_TO = 2
    }

    override fun doInBackground(vararg params: Void): Array<String>? {
        if (fragmentRef.get() == null) {
            Log.v(TAG, "$TAG no longer active, abandoning $TAG")
            return null
        }
        val context = context

        // The provider compartment comes from the Koin root scope of the App instance, so the
        // application context must be an App.
        val cupboard: ProviderCompartment = (context.applicationContext as App).getKoin()._scopeRegistry.rootScope.get()
        val imeisConcatenated = StringBuilder()
        // IMEIs are queried only when none were passed in. The results are added to that same
        // list, and Mojios without an IMEI are skipped by mapNotNull.
        if (imeis.isEmpty()) {
            val mojios = cupboard.query(ContentUri.forEntity(Mojio::class.java), Mojio::class.java).list()
            (imeis as ArrayList<String>).addAll(mojios.mapNotNull { it.imei })
        }
        // Joins with a comma and a space and adds no separator after the last item, e.g. ["A",
        // "B", "C"] gives "A, B, C".
        for (i in imeis.indices) {
            imeisConcatenated.append(imeis[i])
            if (i < imeis.size - 1) {
                imeisConcatenated.append(", ")
            }
        }
        // The placeholder stays unless a primary user id is stored, that user is found and the
        // user has a default email.
        var email = context.getString(R.string.customer_support_email_account_empty)
        val primaryUserId = Preference.PRIMARY_USER.getValue(context)
        if (!TextUtils.isEmpty(primaryUserId)) {
            val primaryUser = cupboard[ContentUri(User::class.java).id(primaryUserId).toUri(), User::class.java]
            if (primaryUser != null) {
                val primaryEmail = UserUtils.getDefaultEmail(primaryUser)
                if (primaryEmail != null) {
                    email = primaryEmail
                }
            }
        }
        // With no IMEIs at all, the body gets the empty-IMEI placeholder string instead of an
        // empty value.
        val imei = if (imeisConcatenated.isNotEmpty()) imeisConcatenated.toString() else context.getString(R.string.customer_support_email_imei_empty)
        val subject = context.getString(R.string.customer_support_email_subject, context.getString(R.string.app_name), DeviceUtils.getAppVersion(context))
        val body = context.getString(R.string.customer_support_email_body, email, imei, screenKey)
        val to = context.getString(R.string.customer_support_contact)
        return arrayOf(subject, body, to)
    }

    override fun onPostExecute(emailContent: Array<String>?) {
        super.onPostExecute(emailContent)
        // The task was abandoned because the fragment is gone
        if (emailContent == null) {
            return
        }
        val intent = SocialUtils.newEmailIntent(emailContent[INDEX_SUBJECT], emailContent[INDEX_BODY], emailContent[INDEX_TO])
        val pm = context.packageManager
        // resolveActivity checks that some app can take the email intent; the intent actually
        // started is built again from the same three values.
        if (pm != null && intent.resolveActivity(pm) != null) {
            context.startActivity(SocialUtils.newEmailIntent(emailContent[INDEX_SUBJECT], emailContent[INDEX_BODY], emailContent[INDEX_TO]))
        } else {
            ThemedSnackbar.DEFAULT
                .make(
                    (context as Activity).window.decorView.findViewById(android.R.id.content), context
                        .getString(R.string.no_supported_intent_handler, context.getString(R.string.mail)),
                    Snackbar.LENGTH_SHORT
                )
                .show()
        }
    }
}
