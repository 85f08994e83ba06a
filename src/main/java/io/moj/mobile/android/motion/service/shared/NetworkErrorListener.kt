package io.moj.mobile.android.motion.service.shared

/**
 * Implemented by an activity that wants to hear when a background update of the services it is
 * attached to fails; responseCode is the HTTP code, or null when no response came.
 */
interface NetworkErrorListener {
    fun onUpdateError(responseCode: Int?)
}
