/*
 * Shows short or long toasts from a Fragment or Context, resolving string resources through
 * getString and funnelling every variant into the Context overload that takes a message; the
 * JvmName lets Java call these as static methods on Toaster.
 */
@file:JvmName("Toaster")

package io.moj.motion.base.extention

import android.content.Context
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * When the fragment has no context, the safe call skips the toast and the expression evaluates to
 * null.
 */
fun Fragment.showToast(@StringRes stringResource: Int) =
    context?.showToast(stringResource)

fun Fragment.showToast(message: String) =
    context?.showToast(message)

fun Context.showToast(@StringRes stringResource: Int) {
    showToast(getString(stringResource))
}

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Fragment.showLongToast(@StringRes stringResource: Int) =
    context?.showLongToast(stringResource)

fun Fragment.showLongToast(message: String) =
    context?.showLongToast(message)

fun Context.showLongToast(@StringRes stringResource: Int) {
    showLongToast(getString(stringResource))
}

fun Context.showLongToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
