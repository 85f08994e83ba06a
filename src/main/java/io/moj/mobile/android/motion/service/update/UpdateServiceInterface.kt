package io.moj.mobile.android.motion.service.update

import android.app.Activity

/**
 * What UpdateServiceManager asks of a bound update service: keep data fresh while an activity is
 * attached, and reconnect after the signed-in user changed.
 */
interface UpdateServiceInterface {
    fun attach(activity: Activity, writingFrequencyMs: Int, updateNow: Boolean)
    fun detach(activity: Activity)
    fun restart()
}
