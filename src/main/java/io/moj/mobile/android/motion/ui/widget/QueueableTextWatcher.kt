package io.moj.mobile.android.motion.ui.widget

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

/**
 * Reports the text only once the user has stopped typing for [delayMs]: each change replaces
 * the pending report, so quick typing gives one [afterTextChangedDebounced] call with the last
 * text.
 */
abstract class QueueableTextWatcher(private val delayMs: Long = DEFAULT_DELAY_MS) : TextWatcher {

    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    abstract fun afterTextChangedDebounced(input: String)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        pending?.let { handler.removeCallbacks(it) }
        val input = s?.toString() ?: ""
        pending = Runnable {
            pending = null
            afterTextChangedDebounced(input)
        }.also { handler.postDelayed(it, delayMs) }
    }

    companion object {
        const val DEFAULT_DELAY_MS = 300L
    }
}
