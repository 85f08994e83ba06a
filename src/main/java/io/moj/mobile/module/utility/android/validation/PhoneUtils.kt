package io.moj.mobile.module.utility.android.validation

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * Phone number formatting.
 *
 * The server form of a number is its digits only, country calling code first, with no '+' and no
 * separators: "+1 (604) 555-1234" is sent as "16045551234".
 */
object PhoneUtils {

    private const val PLUS = "+"
    private val NON_DIGITS = "\\D".toRegex()

    /**
     * The shared libphonenumber instance.
     */
    fun getInstance(): PhoneNumberUtil = PhoneNumberUtil.getInstance()

    /**
     * Display form of a country calling code: 1 gives "+1". A null code gives null.
     */
    fun formatCountryCode(code: Int?): String? = code?.let { PLUS + it }

    /**
     * Converts a number to the server form by dropping every character that is not a digit.
     */
    fun formatServer(phoneNumber: String): String = phoneNumber.replace(NON_DIGITS, "")

    /**
     * Formats a number for display. The number is read as a full international number (country
     * calling code first, with or without '+' and separators), so any server form number can be
     * shown. A number of the [locale]'s own country is shown in national format, "(604) 555-1234",
     * and any other number in international format, "+44 20 7946 0958".
     *
     * @param returnInputOnError when true, a number that can't be parsed is returned as given;
     * when false, the parse error is thrown.
     * @throws NumberParseException if the number can't be parsed and [returnInputOnError] is false.
     */
    @Throws(NumberParseException::class)
    fun formatFriendly(phoneNumber: String, locale: Locale, returnInputOnError: Boolean = false): String {
        val util = getInstance()
        return try {
            val number = util.parse(PLUS + formatServer(phoneNumber), locale.country)
            val format = if (util.getRegionCodeForNumber(number) == locale.country) {
                PhoneNumberUtil.PhoneNumberFormat.NATIONAL
            } else {
                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
            }
            util.format(number, format)
        } catch (e: NumberParseException) {
            if (!returnInputOnError) throw e
            phoneNumber
        }
    }
}
