/*
 * Wires the btn_action found in root. It sets the button's text, disables it and forwards its taps
 * to the listener; the owner calls enableActionButton when ready.
 */
package io.moj.mobile.android.motion.ui.settings.about.ccpa

import android.view.View
import android.widget.Button
import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R

/**
 * The action button under a markdown page. It stays disabled until the page has loaded.
 */
class MarkdownButtonPresenter(
    root: View,
    @StringRes buttonTextResId: Int,
    private val actionClickListener: ActionClickListener
) {
    private val actionButton: Button = root.findViewById(R.id.btn_action)

    init {
        actionButton.setText(buttonTextResId)
        actionButton.isEnabled = false
        actionButton.setOnClickListener { actionClickListener.onActionButtonClicked() }
    }

    /**
     * Nothing here disables the button again.
     */
    fun enableActionButton() {
        actionButton.isEnabled = true
    }

    interface ActionClickListener {
        fun onActionButtonClicked()
    }
}
