package io.moj.mobile.module.utility.android.mojio

import io.moj.java.sdk.model.User
import io.moj.java.sdk.model.values.Email
import io.moj.mobile.module.utility.android.validation.SanityUtils

object UserUtils {

    private const val NAME_FORMAT = "%1\$s %2\$s"

    /**
     * Obtain a default email address from the [User].
     * @param user The [User] object to retrieve the email address from.
     * @return The first verified email address, or the last email address in the list if none is verified.
     */
    fun getDefaultEmail(user: User?): String? {
        var address: String? = null
        // A null user, null list or empty list gives null.
        user?.emails?.forEach {
            // Set address to always use the last known email in the list
            address = it.address
            if (it.verified == true) {

                // If the current address is verified, then use that.
                // It could be that non-verified emails follow a verified email in the list,
                // so only break out if the address is verified
                return address
            }
        }
        return address
    }

    /**
     * Returns the user's name (trimmed).
     */
    fun getName(user: User?): String {
        val firstName = user?.firstName ?: ""
        val lastName = user?.lastName ?: ""
        // Trimming drops the space left by a missing name, e.g. ("Ann", null) gives "Ann", and
        // both missing gives "".
        return String.format(NAME_FORMAT, firstName, lastName).trim { it <= ' ' }
    }

    /**
     * Obtain the last unverified phone number from the user object
     * @return phone number or null
     */
    fun getLastUnverifiedPhoneNumber(user: User): String? {
        var result: String? = null
        user.phoneNumbers?.forEach {
            // A null verified flag counts as unverified, and each match overwrites the last, so
            // the final unverified entry wins.
            if (!SanityUtils.isTrue(it.verified)) {
                result = it.phoneNumber
            }
        }
        return result
    }

    /**
     * Obtain the first verified phone number from the user object
     * @return phone number or null
     */
    fun getFirstVerifiedPhoneNumber(user: User): String? {
        user.phoneNumbers?.forEach {
            // A null verified flag is skipped, not treated as verified.
            if (it.verified == true) {
                return it.phoneNumber
            }
        }
        return null
    }

    /**
     * Obtain any phone number from the user object
     * @return phone number or null
     */
    fun getAnyPhoneNumber(user: User): String? {
        user.phoneNumbers?.apply {
            // Takes the first entry whatever its verified state.
            if (isNotEmpty()) return this[0].phoneNumber
        }

        return null
    }

    fun isPhoneNumberVerified(user: User, phoneNumber: String): Boolean {
        val phoneNumbers = user.phoneNumbers
        if (phoneNumbers != null && phoneNumbers.isNotEmpty()) {
            for (number in phoneNumbers) {
                // A matching entry counts only when its verified flag is true; a null flag counts
                // as unverified.
                if (!SanityUtils.isNull(number) && number.phoneNumber == phoneNumber && number.verified == true) {
                    return true
                }
            }
        }
        return false
    }

    fun setMailIfEmpty(user: User, emailAddress: String?) {
        if (emailAddress == null) {
            return
        }

        // An existing non-empty list is left unchanged; only a null or empty list is replaced.
        user.emails
            ?.takeIf { it.isNotEmpty() }
            ?: run {
                user.emails = arrayOf(
                    Email().apply {
                        address = emailAddress
                        // The added address starts out unverified.
                        verified = false
                    }
                )
            }
    }
}
