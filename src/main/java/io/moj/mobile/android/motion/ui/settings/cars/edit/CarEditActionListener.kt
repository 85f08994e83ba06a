package io.moj.mobile.android.motion.ui.settings.cars.edit

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

/**
 * Ends the editing of a car profile field when the keyboard's done (or enter) key is pressed: the
 * keyboard closes and the focus moves from the field to the details layout.
 */
class CarEditActionListener(
    private val context: Context,
    private val editText: TextView,
    private val focusTarget: View
) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val isDone = actionId == EditorInfo.IME_ACTION_DONE ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
        if (!isDone) {
            return false
        }
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
        editText.clearFocus()
        focusTarget.requestFocus()
        return true
    }
}
