/*
 * Turns the torch of the first listed camera on or off and keeps the last applied state. Set,
 * toggle and release share one lock; release switches the torch off once and clears the context,
 * so set and toggle must not run after it.
 */
package io.moj.mobile.android.motion.helper

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager

import io.moj.java.sdk.logging.Log

/**
 * Toggles the [android.hardware.camera2.CameraManager] "flash" (really just whats known as the "torch") to turn on/off.
 */
class CameraManagerFlashHelper(private var context: Context?) : FlashHelper {
    private var isFlashEnabled: Boolean = false
    private val lock = Any()

    override fun isFlashEnabled(): Boolean {
        return isFlashEnabled
    }

    override fun setFlashEnabled(enabled: Boolean) {
        synchronized(lock) {
            val cameraManager = context!!.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            try {
                val cameraId = cameraManager.cameraIdList[0]
                cameraManager.setTorchMode(cameraId, enabled)
                // Set only after setTorchMode returns, so a CameraAccessException keeps the old
                // state.
                isFlashEnabled = enabled
            } catch (e: CameraAccessException) {
                Log.e(TAG, "Error trying to enable torch", e)
            }
        }
    }

    override fun toggleFlashEnabled() {
        synchronized(lock) {
            // Nested locking is fine since JVM monitors are reentrant.
            setFlashEnabled(!isFlashEnabled())
        }
    }

    override fun release() {
        synchronized(lock) {
            if (context != null) {
                setFlashEnabled(false)
                context = null
            }
        }
    }

    companion object {
        private val TAG = CameraManagerFlashHelper::class.java.simpleName
    }
}
