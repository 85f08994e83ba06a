/*
 * A ViewGroup holding one SurfaceView that shows a CameraSource. The camera starts once a start
 * was requested and the surface exists, whichever comes last; start, surfaceCreated and onLayout
 * all call startIfReady for this. onLayout sizes the surface to the camera's aspect ratio so it
 * covers the view and is centred, cropping the overflow.
 */
package io.moj.mobile.android.motion.ui.shared.camera

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import io.moj.java.sdk.logging.Log
import java.io.IOException

/**
 * Shows the preview of a [CameraSource], filling the view. The camera starts once both a source
 * was given ([start]) and the preview surface exists.
 */
class CameraSourcePreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    private val surfaceView = SurfaceView(context)
    /**
     * Cleared after a successful start, so each request starts the camera only once.
     */
    private var startRequested = false
    private var surfaceAvailable = false
    private var cameraSource: CameraSource? = null

    init {
        surfaceView.holder.addCallback(SurfaceCallback())
        addView(surfaceView)
    }

    /**
     * Starts [cameraSource] as soon as the preview surface is ready; a null source stops the one
     * shown.
     */
    @Throws(IOException::class)
    fun start(cameraSource: CameraSource?) {
        if (cameraSource == null) {
            stop()
        }
        this.cameraSource = cameraSource
        if (cameraSource != null) {
            startRequested = true
            startIfReady()
        }
    }

    fun stop() {
        cameraSource?.stop()
    }

    fun release() {
        cameraSource?.release()
        cameraSource = null
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        if (startRequested && surfaceAvailable) {
            // Exceptions reach the caller of start, while surfaceCreated and onLayout log them.
            // startRequested then stays true, so a later layout tries again.
            cameraSource?.start(surfaceView.holder)
            startRequested = false
            // The preview size is only known after start, so layout runs again with it.
            requestLayout()
        }
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceAvailable = true
            try {
                startIfReady()
            } catch (e: IOException) {
                Log.e(TAG, "Could not start camera source.", e)
            } catch (e: RuntimeException) {
                Log.e(TAG, "Could not start camera source.", e)
            }
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Only the flag is cleared; the camera keeps running until stop is called.
            surfaceAvailable = false
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val viewWidth = right - left
        val viewHeight = bottom - top

        // Before start the preview size is 0, so the view's own size is used and the scale is 1.
        var previewWidth = cameraSource?.previewWidth?.takeIf { it > 0 } ?: viewWidth
        var previewHeight = cameraSource?.previewHeight?.takeIf { it > 0 } ?: viewHeight
        // In portrait the camera's frame is turned a quarter.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val swap = previewWidth
            previewWidth = previewHeight
            previewHeight = swap
        }

        // Scales the preview to cover the whole view, keeping its proportions.
        val widthRatio = viewWidth.toFloat() / previewWidth
        val heightRatio = viewHeight.toFloat() / previewHeight
        // A 1080x1920 portrait view and a 960x720 preview, swapped to 720x960, give ratios 1.5 and
        // 2.0. Scale 2.0 makes the child 1440x1920 at left -180.
        val scale = Math.max(widthRatio, heightRatio)
        val childWidth = (previewWidth * scale).toInt()
        val childHeight = (previewHeight * scale).toInt()
        val childLeft = (viewWidth - childWidth) / 2
        val childTop = (viewHeight - childHeight) / 2

        for (i in 0 until childCount) {
            getChildAt(i).layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight)
        }

        try {
            // Layout is also when a waiting start may first find the surface ready.
            startIfReady()
        } catch (e: IOException) {
            Log.e(TAG, "Could not start camera source.", e)
        }
    }

    companion object {
        private val TAG = CameraSourcePreview::class.java.simpleName
    }
}
