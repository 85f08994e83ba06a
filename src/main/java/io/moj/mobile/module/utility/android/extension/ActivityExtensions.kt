/*
 * Hides the activity's soft keyboard.
 */
package io.moj.mobile.module.utility.android.extension

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

fun Activity.hideKeyboard() {
    // With nothing focused, the decor view's window token still lets the keyboard be hidden.
    val view = currentFocus ?: window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}
