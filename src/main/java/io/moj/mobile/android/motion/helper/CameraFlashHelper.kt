package io.moj.mobile.android.motion.helper

import android.hardware.Camera
import android.os.AsyncTask

import java.util.concurrent.Executors

/**
 * Toggles the [android.hardware.Camera] "flash" (really the [Camera.Parameters.getFlashMode] "torch") to turn on/off.
 * Be sure to call [release] otherwise the [Camera] will never be released back to the system.
 */
@Deprecated("")
class CameraFlashHelper : FlashHelper {
    private var camera: Camera? = null
    private var isFlashEnabled: Boolean = false
    private val lock = Any()
    /**
     * A single thread runs tasks in submission order, so on and off requests reach the camera in
     * the order they were made.
     */
    private val executor = Executors.newSingleThreadExecutor()

    override fun isFlashEnabled(): Boolean {
        return isFlashEnabled
    }

    override fun setFlashEnabled(enabled: Boolean) {
        // Records the requested state at once; the camera itself changes later on the executor
        // thread.
        isFlashEnabled = enabled
        SetFlashTask(enabled).executeOnExecutor(executor)
    }

    @Synchronized
    override fun toggleFlashEnabled() {
        // Decides from the requested state in isFlashEnabled, not from whether a camera is currently held.
        synchronized(lock) {
            setFlashEnabled(!isFlashEnabled)
        }
    }

    override fun release() {
        // The camera is released on the executor thread after any earlier queued tasks have run.
        setFlashEnabled(false)
    }

    private inner class SetFlashTask(private val enabled: Boolean) : AsyncTask<Void, Void, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {
            // Held while a task swaps the camera.
            synchronized(lock) {
                if (enabled) {
                    if (camera == null) camera = Camera.open()
                    val parameters = camera!!.parameters
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    camera!!.parameters = parameters
                    camera!!.startPreview()
                } else {
                    if (camera != null) {
                        camera!!.stopPreview()
                        camera!!.release()
                        camera = null
                    }
                }
            }
            return null
        }
    }
}
