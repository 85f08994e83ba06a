package io.moj.mobile.module.utility.android.validation

import android.content.Context
import android.util.Patterns
import com.google.i18n.phonenumbers.NumberParseException
import io.moj.mobile.module.utility.android.R

/**
 * Input checks for the sign-in, sign-up and account forms. Each validate method returns the
 * localised error to show on the field, or null when the input is acceptable.
 */
object ValidationUtils {

    private const val PLUS = "+"

    /**
     * A null or empty address is not valid.
     */
    fun isEmailValid(email: String?): Boolean =
        !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun validateEmail(context: Context, email: String): String? = when {
        email.isEmpty() -> context.getString(R.string.error_field_required)
        !isEmailValid(email) -> context.getString(R.string.sign_up_error_invalid_email)
        else -> null
    }

    /**
     * Only checks that a password was entered; the server decides whether it is acceptable.
     */
    fun validatePassword(context: Context, password: String): String? =
        if (password.isEmpty()) context.getString(R.string.error_field_required) else null

    /**
     * The sign-in identifier may be an email address or a user name, so only its presence is
     * checked.
     */
    fun validateSignInInput(context: Context, input: String): String? =
        if (input.isEmpty()) context.getString(R.string.error_field_required) else null

    /**
     * Checks that the input has the shape of a phone number. It accepts a local number as well as
     * one with its country code, so it does not tell whether the number exists; see
     * [validatePhoneNumberFully] for that.
     */
    fun validatePhoneNumber(context: Context, phoneNumber: String): String? = when {
        phoneNumber.isEmpty() -> context.getString(R.string.error_field_required)
        !Patterns.PHONE.matcher(phoneNumber).matches() -> context.getString(R.string.error_invalid_phone_number)
        else -> null
    }

    /**
     * Runs [validatePhoneNumber], then checks with libphonenumber that the number is a valid
     * number of its country. The number must start with its country calling code, as the server
     * form from [PhoneUtils.formatServer] does.
     */
    fun validatePhoneNumberFully(context: Context, phoneNumber: String): String? {
        validatePhoneNumber(context, phoneNumber)?.let { return it }

        val util = PhoneUtils.getInstance()
        val isValid = try {
            util.isValidNumber(util.parse(PLUS + PhoneUtils.formatServer(phoneNumber), null))
        } catch (e: NumberParseException) {
            false
        }
        return if (isValid) null else context.getString(R.string.error_invalid_phone_number)
    }
}
