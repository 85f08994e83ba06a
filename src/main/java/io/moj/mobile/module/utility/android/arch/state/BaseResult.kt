/*
 * Holds either a successful value or the exception that ended the work.
 */
package io.moj.mobile.module.utility.android.arch.state

sealed class BaseResult<out T> {
    data class Success<out T>(val data: T) : BaseResult<T>()
    data class Error(val exception: Exception) : BaseResult<Nothing>()
}
