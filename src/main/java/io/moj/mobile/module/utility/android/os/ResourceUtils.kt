/*
 * Returns the context's primary locale, reading the configuration's locale list on API 24 and up
 * and the single locale field below that.
 */
package io.moj.mobile.module.utility.android.os

import android.content.Context
import android.os.Build
import java.util.Locale

object ResourceUtils {

    /**
     * Convenience method to get the current Locale
     */
    fun getLocale(context: Context?): Locale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val locales = context?.resources?.configuration?.locales
            when {
                // An empty list or a null context falls back to Locale.getDefault().
                locales != null && !locales.isEmpty -> locales[0]
                else -> Locale.getDefault()
            }
        } else {
            context?.resources?.configuration?.locale
                ?: Locale.getDefault()
        }
}
