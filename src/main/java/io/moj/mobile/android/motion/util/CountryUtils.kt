package io.moj.mobile.android.motion.util

import android.content.Context
import io.moj.java.sdk.model.values.Country
import io.moj.mobile.module.utility.android.os.ResourceUtils
import java.text.Collator
import java.util.Comparator
import java.util.Locale

/**
 * Country names for the country code picker.
 */
object CountryUtils {

    /**
     * The name of [country] in the language of the device, found from its ISO code: "DE" reads
     * "Germany" on an English device and "Deutschland" on a German one. A country without an ISO
     * code, or whose code the platform doesn't know, keeps the name it came with.
     */
    fun getLocalizedName(context: Context, country: Country): String {
        val isoCode = country.isoCode
        val localized = if (isoCode.isNullOrBlank()) null
            else Locale("", isoCode).getDisplayCountry(ResourceUtils.getLocale(context))
        // getDisplayCountry answers with the code itself when it has no name for it.
        return if (localized.isNullOrBlank() || localized.equals(isoCode, ignoreCase = true)) {
            country.name ?: isoCode.orEmpty()
        } else {
            localized
        }
    }

    /**
     * Orders countries alphabetically by their localized names, following the collation rules of
     * the device language (so accented names sort among their unaccented neighbours).
     */
    class CountryComparator(private val context: Context) : Comparator<Country> {

        private val collator: Collator = Collator.getInstance(ResourceUtils.getLocale(context))

        override fun compare(lhs: Country, rhs: Country): Int =
            collator.compare(getLocalizedName(context, lhs), getLocalizedName(context, rhs))
    }
}
