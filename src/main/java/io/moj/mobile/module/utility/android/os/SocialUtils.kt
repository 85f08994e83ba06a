package io.moj.mobile.module.utility.android.os

import android.content.Intent
import android.net.Uri

object SocialUtils {

    /**
     * An intent that opens a mail app with a new message to [to] (comma separated addresses)
     * holding [subject] and [body]. Only mail apps handle the "mailto:" data.
     */
    fun newEmailIntent(subject: String?, body: String?, to: String?): Intent {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        to?.takeIf { it.isNotBlank() }?.let {
            intent.putExtra(Intent.EXTRA_EMAIL, it.split(",").map { address -> address.trim() }.toTypedArray())
        }
        subject?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
        body?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
        return intent
    }
}
