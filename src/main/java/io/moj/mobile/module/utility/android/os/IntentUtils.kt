package io.moj.mobile.module.utility.android.os

import android.content.Intent

object IntentUtils {

    /**
     * Makes the [Intent] start its activity in a new task, clearing every activity of the current
     * one, so back leaves the app instead of returning to the old screens.
     * @return The same [Intent], for chaining.
     */
    fun addClearBackstackFlags(intent: Intent): Intent =
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
}
