package io.moj.mobile.android.motion.helper

/** Turns the camera's flash (torch) on and off. */
interface FlashHelper {
    fun isFlashEnabled(): Boolean
    fun setFlashEnabled(enabled: Boolean)
    fun toggleFlashEnabled()
    fun release()
}
