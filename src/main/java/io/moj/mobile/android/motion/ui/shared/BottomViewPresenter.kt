package io.moj.mobile.android.motion.ui.shared

import android.view.View
import android.widget.Button
import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R

/**
 * The button bar at the bottom of a screen (layout view_bottom_view, or any view holding a
 * btn_bottom_right button). Built with [Builder].
 */
class BottomViewPresenter private constructor(root: View) {

    private val rightButton: Button? = root.findViewById(R.id.btn_bottom_right)

    /** Enables or disables the right button. */
    fun enableRight(enabled: Boolean) {
        rightButton?.isEnabled = enabled
    }

    interface OnRightButtonClickListener {
        fun onRightButtonClicked()
    }

    class Builder(private val root: View) {

        @StringRes
        private var rightTextResId = 0
        private var rightStartsDisabled = false
        private var rightListener: OnRightButtonClickListener? = null

        /**
         * Shows the right button with [textResId]; [startsDisabled] shows it disabled until
         * [enableRight] is called. [listener] is told of each click.
         */
        fun withRightButton(@StringRes textResId: Int, startsDisabled: Boolean, listener: OnRightButtonClickListener?): Builder {
            rightTextResId = textResId
            rightStartsDisabled = startsDisabled
            rightListener = listener
            return this
        }

        fun build(): BottomViewPresenter {
            val presenter = BottomViewPresenter(root)
            presenter.rightButton?.let { button ->
                if (rightTextResId != 0) {
                    button.setText(rightTextResId)
                    button.visibility = View.VISIBLE
                    button.isEnabled = !rightStartsDisabled
                    button.setOnClickListener { rightListener?.onRightButtonClicked() }
                } else {
                    button.visibility = View.GONE
                }
            }
            return presenter
        }
    }
}
