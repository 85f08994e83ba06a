package io.moj.mobile.android.motion.data.model

import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R

/**
 * The field errors the accounts server reports by code when registering, resetting a password or
 * changing a phone number, each with the form field it concerns and the text to show there.
 */
enum class AuthServerError(
    val code: String,
    val category: Category,
    @StringRes val res: Int
) {
    EMAIL_EXISTS("EmailExists", Category.EMAIL, R.string.auth_error_email_exists),
    INVALID_EMAIL("InvalidEmail", Category.EMAIL, R.string.sign_up_error_invalid_email),
    PHONE_NUMBER_EXISTS("PhoneNumberExists", Category.PHONE, R.string.auth_error_phone_number_exists),
    INVALID_PHONE_NUMBER("InvalidPhoneNumber", Category.PHONE, R.string.error_invalid_phone_number),
    USER_NOT_FOUND("UserNotFound", Category.EMAIL_OR_PHONE, R.string.auth_error_user_not_found),
    INVALID_PASSWORD("InvalidPassword", Category.PASSWORD, R.string.auth_error_invalid_password),
    INVALID_RESET_LINK("InvalidResetToken", Category.PASSWORD, R.string.auth_error_invalid_reset_link);

    enum class Category {
        EMAIL,
        PHONE,
        EMAIL_OR_PHONE,
        PASSWORD
    }

    companion object {
        /**
         * The error with the given code, ignoring case; null for a null or unknown code.
         */
        @JvmStatic
        fun fromCode(code: String?): AuthServerError? = values().firstOrNull { it.code.equals(code, true) }
    }
}
