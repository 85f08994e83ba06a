package io.moj.mobile.android.motion.util.extension

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StringRes
import java.util.Locale

/**
 * The string in the app's default language (English) whatever the device language, e.g. for
 * screen names sent to analytics.
 */
fun Context.getDefaultString(@StringRes resId: Int): String {
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(Locale.ENGLISH)
    return createConfigurationContext(configuration).getString(resId)
}
