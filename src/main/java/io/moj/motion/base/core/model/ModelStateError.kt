package io.moj.motion.base.core.model

import androidx.annotation.StringRes
import io.moj.motion.base.R

/**
 * An error the servers report, as the message shown to the user ([resId]). The known errors are
 * recognised from the server's message ([fromError]) or from the validation messages of a
 * request's model state ([fromModelState]); [error] holds a message to show as it is.
 */
class ModelStateError(
    @StringRes val resId: Int = R.string.error_unknown,
    val error: String? = null,
    private val pattern: Regex? = null
) {

    companion object {

        /** The request could not be made or answered. */
        val GENERAL_NETWORK_ERROR = ModelStateError(R.string.error_network)

        /** A field's length is out of range, e.g. "must be between 2 and 40". Args: field, length. */
        val EXACT_LENGTH = ModelStateError(
            R.string.error_exact_length,
            pattern = Regex("must be between \\d+ and \\d+|must be \\d+ characters", RegexOption.IGNORE_CASE)
        )

        /** A field is longer than allowed. */
        val MAX_LENGTH = ModelStateError(
            R.string.error_max_length,
            pattern = Regex("maximum length|too long", RegexOption.IGNORE_CASE)
        )

        /** Too many failed sign-ins. Arg: the minutes the account stays locked. */
        val ACCOUNT_LOCKED = ModelStateError(
            R.string.error_account_locked,
            pattern = Regex("locked", RegexOption.IGNORE_CASE)
        )

        /** The user name or password is wrong. */
        val INVALID_CREDENTIALS = ModelStateError(
            R.string.error_invalid_credentials,
            pattern = Regex("user name or password is incorrect|invalid_grant", RegexOption.IGNORE_CASE)
        )

        /** The session is not allowed to do this. */
        val UNAUTHORIZED = ModelStateError(
            R.string.error_unauthorized,
            pattern = Regex("not authorized|unauthorized|forbidden", RegexOption.IGNORE_CASE)
        )

        private val KNOWN_ERRORS = listOf(EXACT_LENGTH, MAX_LENGTH, ACCOUNT_LOCKED, INVALID_CREDENTIALS, UNAUTHORIZED)

        /** The known error the server's message names, or null. */
        fun fromError(message: String?): ModelStateError? {
            message ?: return null
            return KNOWN_ERRORS.firstOrNull { it.pattern?.containsMatchIn(message) == true }
        }

        /** The known error of the first validation message that names one, or null. */
        fun fromModelState(modelState: Map<String, List<String>>): ModelStateError? {
            return modelState.values.asSequence()
                .flatMap { it.asSequence() }
                .mapNotNull { fromError(it) }
                .firstOrNull()
        }
    }
}
