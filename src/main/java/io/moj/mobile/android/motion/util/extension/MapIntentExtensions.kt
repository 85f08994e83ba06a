package io.moj.mobile.android.motion.util.extension

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.R

/**
 * Starts a maps/browser intent. When no app on the device handles it, the user is told so and
 * the failure is logged under [tag].
 */
fun Context.startIntentForMapActivity(intent: Intent, tag: String?) {
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Log.e(tag ?: "startIntentForMapActivity", "No activity found for $intent", e)
        Toast.makeText(this, getString(R.string.no_supported_intent_handler, getString(R.string.maps)), Toast.LENGTH_SHORT).show()
    }
}
