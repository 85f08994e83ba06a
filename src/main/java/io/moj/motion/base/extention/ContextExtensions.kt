/*
 * Small helpers that read resources and manifest meta-data from a Context, run work only when a
 * fragment has a context, and start activities without crashing when no app can handle the intent.
 * They share no state.
 */
package io.moj.motion.base.extention

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.widget.Toast

import androidx.annotation.BoolRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import io.moj.java.sdk.logging.Log
import io.moj.motion.base.R

import java.util.Locale

/**
 * Returns null without running block when the fragment has no context, as before attach or after
 * detach.
 */
inline fun <R> Fragment.withContext(block: (Context) -> R): R? {
    val context = context
    return context?.let { block(context) }
}

fun Context.getBoolean(@BoolRes resId: Int) = resources.getBoolean(resId)

fun Context.startIntentForMapActivity(intent: Intent, tag: String) {
    try {
        startActivity(intent)
    } catch (exception: ActivityNotFoundException) {
        Log.d(tag, getString(R.string.error_intent_not_handled))
        Toast.makeText(this, R.string.error_intent_not_handled, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Returns the string resolved for the root locale, i.e. without translation.
 */
fun Context.getDefaultString(@StringRes stringId: Int): String {
    // The configuration is copied so the receiver's own resources keep their locale. Only the
    // derived context switches to the root locale.
    val configuration: Configuration = android.content.res.Configuration(resources.configuration)
    configuration.setLocale(Locale.ROOT)
    return createConfigurationContext(configuration).getString(stringId)
}

/*  Reads the Crashlytics collection flag from the application meta-data */
fun Context.isFirebaseCrashlyticsEnabled(): Boolean = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
    .metaData
    .getBoolean(FIREBASE_CRASHLYTICS_ENABLED_META_DATA_KEY)

/**
 * Key read from the application meta-data. If the entry is missing, Bundle.getBoolean returns
 * false.
 */
private const val FIREBASE_CRASHLYTICS_ENABLED_META_DATA_KEY = "firebase_crashlytics_collection_enabled"
