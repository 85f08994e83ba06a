package io.moj.mobile.android.motion.migration.domain.model

/**
 * The outcome of a repository call: either the [Success] value or the [Failure] error.
 */
sealed class Result<out V, out E> {

    data class Success<out V>(val value: V) : Result<V, Nothing>()

    data class Failure<out E>(val error: E) : Result<Nothing, E>()

    companion object {
        fun <V> success(value: V): Result<V, Nothing> = Success(value)

        fun <E> failure(error: E): Result<Nothing, E> = Failure(error)
    }
}
