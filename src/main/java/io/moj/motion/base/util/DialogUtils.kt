/*
 * Builds yes/no confirmation dialogs. newConfirmationDialog stores the texts in a
 * ConfirmationDialogBuilder, and an optional target call records the fragment and request code
 * that receive the answer. build then creates the AlertDialogFragment and attaches that target, so
 * target must be called before build to take effect.
 */
package io.moj.motion.base.util

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment

/**
 * Ready-made dialogs shared by several screens.
 */
object DialogUtils {

    /**
     * A yes/no question. The answer reaches the target fragment's onActivityResult: RESULT_OK
     * for the positive button, anything else otherwise.
     */
    fun newConfirmationDialog(
        context: Context,
        @StringRes titleResId: Int,
        message: String,
        positiveButton: String,
        negativeButton: String
    ): ConfirmationDialogBuilder =
        ConfirmationDialogBuilder(titleResId, message, positiveButton, negativeButton)

    class ConfirmationDialogBuilder internal constructor(
        @StringRes private val titleResId: Int,
        private val message: String,
        private val positiveButton: String,
        private val negativeButton: String
    ) {
        // Stays null until target is called; build then creates a dialog with no target fragment,
        // and requestCode stays 0.
        private var targetFragment: Fragment? = null
        private var requestCode = 0

        fun target(fragment: Fragment, requestCode: Int): ConfirmationDialogBuilder = apply {
            targetFragment = fragment
            this.requestCode = requestCode
        }

        // Each call creates a new dialog from the current builder state.
        fun build(): AlertDialogFragment =
            AlertDialogFragment.newInstance(titleResId, message, positiveButton, negativeButton, true).also { dialog ->
                targetFragment?.let { dialog.setTargetFragment(it, requestCode) }
            }
    }
}
