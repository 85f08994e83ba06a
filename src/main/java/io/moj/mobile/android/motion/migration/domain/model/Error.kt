package io.moj.mobile.android.motion.migration.domain.model

/**
 * Why a repository call failed.
 */
sealed class Error {

    /** Any failure not told apart further; [exception] is what was thrown. */
    data class GeneralError(val exception: Exception) : Error()
}
