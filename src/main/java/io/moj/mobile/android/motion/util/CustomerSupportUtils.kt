package io.moj.mobile.android.motion.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.CustomerSupportEmailTask
import io.moj.mobile.module.utility.android.os.PermissionUtils
import io.moj.motion.base.core.BaseFragment
import java.lang.ref.WeakReference

/**
 * Contacting customer support: the support contact is an e-mail address (a prefilled message is
 * opened) or a phone number (called, which needs the CALL_PHONE permission).
 */
object CustomerSupportUtils {

    /** A screen from which the user can contact support. */
    interface Supportable {
        /** The fragment that opens the e-mail or the call; null once it is gone. */
        fun getContactSupportFragment(): Fragment?

        /** The string resource of the support contact; 0 for the default contact. */
        @StringRes
        fun getContactRes(): Int = R.string.customer_support_contact
    }

    /** True when support can be contacted now: by e-mail, or by phone with the permission. */
    fun canProceedToContactSupport(context: Context): Boolean =
        canContact(context, context.getString(R.string.customer_support_contact))

    private fun canContact(context: Context, contact: String): Boolean =
        isEmail(contact) || PermissionUtils.hasPermission(context, Manifest.permission.CALL_PHONE)

    private fun isEmail(contact: String): Boolean = contact.contains("@")

    /** Contacts support for one [Supportable] screen. */
    class CustomerSupport internal constructor(supportable: Supportable) {

        private val supportableRef = WeakReference(supportable)

        private fun contact(context: Context): String {
            val res = supportableRef.get()?.getContactRes()?.takeIf { it != 0 } ?: R.string.customer_support_contact
            return context.getString(res)
        }

        /** False when the contact is a phone number and the CALL_PHONE permission is missing. */
        fun canContact(): Boolean {
            val context = supportableRef.get()?.getContactSupportFragment()?.context ?: return false
            return canContact(context, contact(context))
        }

        /**
         * Opens a prefilled e-mail to support, or calls support. Does nothing once the screen is
         * gone.
         */
        @SuppressLint("MissingPermission")
        fun contactSupport() {
            val fragment = supportableRef.get()?.getContactSupportFragment() ?: return
            val context = fragment.context ?: return
            val contact = contact(context)

            if (isEmail(contact)) {
                val screenKey = (fragment as? BaseFragment)?.screenKey ?: ""
                CustomerSupportEmailTask(fragment, screenKey).execute()
            } else {
                try {
                    fragment.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:${Uri.encode(contact)}")))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, R.string.error_intent_not_handled, Toast.LENGTH_SHORT).show()
                } catch (e: SecurityException) {
                    Toast.makeText(context, R.string.error_intent_not_handled, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    object CustomerSupportFactory {
        fun create(supportable: Supportable): CustomerSupport = CustomerSupport(supportable)
    }
}
