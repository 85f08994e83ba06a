package io.moj.mobile.android.motion.ui.shared

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent

/**
 *
 * Just like a regular dialog fragment, but includes the ability to return results to the target
 * fragment via [onResult]
 * Use this in place of conventional dialog fragments
 *
 */
abstract class ResultDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * These are DialogInterface button ids. BUTTON_POSITIVE is -1, the same value as
         * Activity.RESULT_OK.
         */
        const val RESULT_POSITIVE = DialogInterface.BUTTON_POSITIVE
        const val RESULT_NEGATIVE = DialogInterface.BUTTON_NEGATIVE
        const val RESULT_NEUTRAL = DialogInterface.BUTTON_NEUTRAL
    }

    /**
     * Delivered through the target fragment's onActivityResult with its request code. With no
     * target fragment, nothing is delivered.
     */
    fun onResult(resultCode: Int, data: Intent?) {
        targetFragment?.onActivityResult(targetRequestCode,resultCode,data)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling reports RESULT_CANCELED (0), distinct from the three button results. An empty
        // Intent is sent so data is never null.
        onResult(Activity.RESULT_CANCELED, Intent())
    }
}
