package io.moj.mobile.android.motion.ui.shared

import android.text.Editable
import android.text.TextWatcher
import io.moj.motion.base.widget.StickyTextInputLayout

/**
 * Clears the field's error as soon as its text changes, so a shown error stays only until the
 * user edits the field.
 */
open class ClearErrorTextWatcher(private val editText: StickyTextInputLayout?) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (editText?.hasError() == true) {
            editText.setError(false)
        }
    }

    override fun afterTextChanged(s: Editable) {
    }
}
