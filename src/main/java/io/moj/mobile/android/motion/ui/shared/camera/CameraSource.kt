/*
 * Opens a camera through the old android.hardware.Camera API, picks the supported preview size
 * nearest the requested one and streams NV21 preview frames into a small pool of reusable callback
 * buffers. Each filled buffer goes through setNextFrame into FrameProcessingRunnable, whose worker
 * thread wraps it as a Frame and passes it to the detector outside the shared lock, then gives the
 * buffer back to the camera. start, stop and release take cameraLock. start writes previewWidth,
 * previewHeight and rotation, and the worker reads them for every frame. release frees the
 * detector, so a start after it would feed frames to a released detector.
 */
package io.moj.mobile.android.motion.ui.shared.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.os.SystemClock
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowManager
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import io.moj.java.sdk.logging.Log
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Runs the camera's preview on a surface and feeds its frames to a [Detector], on a thread of its
 * own. The newest frame is always the one analysed: frames that arrive while the detector is busy
 * are skipped. Built with [Builder]; [release] frees the camera and the detector.
 */
@Suppress("DEPRECATION")
class CameraSource private constructor(
    private val context: Context,
    private val detector: Detector<*>
) {

    /**
     * Builder settings, read only by createCamera, so they take effect on the next start.
     */
    private var facing = CAMERA_FACING_BACK
    private var requestedPreviewWidth = DEFAULT_PREVIEW_WIDTH
    private var requestedPreviewHeight = DEFAULT_PREVIEW_HEIGHT
    private var focusMode: String? = null
    private var flashMode: String? = null

    /**
     * Guards camera and processingThread; release calls stop while holding it, which works because
     * JVM monitors are reentrant.
     */
    private val cameraLock = Any()
    private var camera: Camera? = null
    /**
     * A Frame rotation constant (0 to 3) that setRotation derives from the display and sensor
     * angles.
     */
    private var rotation = Frame.ROTATION_0

    /** The preview size chosen for the camera, once started. */
    var previewWidth = 0
        private set
    var previewHeight = 0
        private set

    private var processingThread: Thread? = null
    /**
     * One runnable is reused by the new thread of every start, so frameId and startTime carry on
     * across stop and start.
     */
    private val frameProcessor = FrameProcessingRunnable()

    class Builder(context: Context, detector: Detector<*>) {
        private val source = CameraSource(context, detector)

        /** [CAMERA_FACING_BACK] (0) or [CAMERA_FACING_FRONT] (1). */
        fun setFacing(facing: Int): Builder {
            source.facing = facing
            return this
        }

        /** The preview size wanted; the closest size the camera supports is used. */
        fun setRequestedPreviewSize(width: Int, height: Int): Builder {
            // A zero or negative size is ignored and the previous one kept, 1024x768 by default.
            if (width > 0 && height > 0) {
                source.requestedPreviewWidth = width
                source.requestedPreviewHeight = height
            }
            return this
        }

        /** A Camera.Parameters focus mode, used when the camera supports it; null keeps its own. */
        fun setFocusMode(mode: String?): Builder {
            source.focusMode = mode
            return this
        }

        /** A Camera.Parameters flash mode, used when the camera supports it; null keeps its own. */
        fun setFlashMode(mode: String?): Builder {
            source.flashMode = mode
            return this
        }

        fun build(): CameraSource = source
    }

    /**
     * Opens the camera and starts its preview on [surfaceHolder] and the frame analysis. Does
     * nothing when already started.
     * @throws IOException when the camera can't show its preview on the surface
     */
    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder): CameraSource {
        synchronized(cameraLock) {
            // A non-null camera means started; a second call ignores its surfaceHolder and keeps
            // the first surface.
            if (camera != null) {
                return this
            }
            val newCamera = createCamera()
            try {
                newCamera.setPreviewDisplay(surfaceHolder)
                newCamera.startPreview()
            } catch (e: Exception) {
                // Frees the camera so it isn't left open; camera stays null, so a later start can
                // try again.
                newCamera.release()
                throw e
            }
            camera = newCamera

            // A previous stop left active false, and run would return at once without this reset.
            frameProcessor.setActive(true)
            processingThread = Thread(frameProcessor, "CameraSource").also { it.start() }
        }
        return this
    }

    /** Stops the preview and the frame analysis and closes the camera; [start] opens it again. */
    fun stop() {
        synchronized(cameraLock) {
            // Clearing active and notifying wakes the worker, and join then waits for any detector
            // call in progress. The worker never takes cameraLock, so joining while holding it
            // cannot deadlock.
            frameProcessor.setActive(false)
            processingThread?.let {
                try {
                    it.join()
                } catch (e: InterruptedException) {
                    Log.d(TAG, "Frame processing thread interrupted on stop.")
                }
            }
            processingThread = null

            camera?.let {
                it.stopPreview()
                // Removes the frame callback before release, so no more buffers reach
                // setNextFrame.
                it.setPreviewCallbackWithBuffer(null)
                try {
                    it.setPreviewDisplay(null)
                } catch (e: IOException) {
                    Log.e(TAG, "Failed to clear camera preview", e)
                }
                it.release()
            }
            camera = null
            // Drops a waiting buffer that belonged to the released camera, so the next start
            // begins empty.
            frameProcessor.clearPendingFrame()
        }
    }

    /** Stops the camera and frees the detector; the source can't be used afterwards. */
    fun release() {
        synchronized(cameraLock) {
            stop()
            // The detector is freed only after stop has joined the worker, so no frame is being
            // analysed at that point.
            frameProcessor.release()
        }
    }

    @SuppressLint("InlinedApi")
    private fun createCamera(): Camera {
        val cameraId = findCameraId(facing)
        if (cameraId == -1) {
            throw IOException("No camera facing $facing")
        }
        val newCamera = Camera.open(cameraId)
        val parameters = newCamera.parameters

        // Picks the smallest sum of width and height gaps. For 1024x768: 1280x720 scores
        // 256+48=304, while 960x720 scores 64+48=112 and wins. On a tie the first listed size
        // wins; an empty list throws.
        val size = parameters.supportedPreviewSizes.minByOrNull {
            Math.abs(it.width - requestedPreviewWidth) + Math.abs(it.height - requestedPreviewHeight)
        } ?: throw IOException("No preview size for the camera")
        previewWidth = size.width
        previewHeight = size.height
        parameters.setPreviewSize(size.width, size.height)
        // NV21 matches the format that run declares for each Frame.
        parameters.previewFormat = ImageFormat.NV21

        // A mode is applied only if the camera lists it; a null list counts as unsupported.
        focusMode?.takeIf { parameters.supportedFocusModes?.contains(it) == true }?.let { parameters.focusMode = it }
        flashMode?.takeIf { parameters.supportedFlashModes?.contains(it) == true }?.let { parameters.flashMode = it }

        // Must precede assigning parameters, because setRotation writes into them.
        setRotation(newCamera, parameters, cameraId)
        newCamera.parameters = parameters

        newCamera.setPreviewCallbackWithBuffer { data, cam -> frameProcessor.setNextFrame(data, cam) }
        // NV21 uses 12 bits per pixel, so 960x720 needs 960*720*12/8+1 = 1,036,801 bytes per
        // buffer.
        val bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1
        // The camera only fills buffers it holds, so frames are dropped while all four are away.
        repeat(BUFFER_COUNT) { newCamera.addCallbackBuffer(ByteArray(bufferSize)) }
        return newCamera
    }

    private fun setRotation(camera: Camera, parameters: Camera.Parameters, cameraId: Int) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val degrees = when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)

        val angle: Int
        val displayAngle: Int
        // A front camera is mirrored. With sensor 270 and display 0 the angle is 270 and the
        // display turns 90. A back camera with sensor 90 and display 90 gives 0 for both.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360
            displayAngle = (360 - angle) % 360
        } else {
            angle = (info.orientation - degrees + 360) % 360
            displayAngle = angle
        }
        // 0, 90, 180 and 270 degrees become 0, 1, 2 and 3, the values of the Frame rotation
        // constants.
        rotation = angle / 90
        camera.setDisplayOrientation(displayAngle)
        // Sets the rotation recorded for pictures the camera takes.
        parameters.setRotation(angle)
    }

    private fun findCameraId(facing: Int): Int {
        val info = Camera.CameraInfo()
        // Returns the first camera whose facing matches, or -1 if none matches.
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            if (info.facing == facing) {
                return i
            }
        }
        return -1
    }

    /**
     * Hands the newest preview frame to the detector. Each frame's buffer goes back to the camera
     * once the frame is analysed or skipped.
     */
    private inner class FrameProcessingRunnable : Runnable {
        /**
         * Guards active, pendingData and pendingCamera between the camera callback and the worker.
         */
        private val lock = Object()
        private var active = true
        private var pendingData: ByteArray? = null
        private var pendingCamera: Camera? = null
        /**
         * Frame timestamps count from when this runnable was created, not from each start.
         */
        private val startTime = SystemClock.elapsedRealtime()
        private var frameId = 0

        fun setActive(active: Boolean) {
            synchronized(lock) {
                this.active = active
                lock.notifyAll()
            }
        }

        fun setNextFrame(data: ByteArray, camera: Camera) {
            synchronized(lock) {
                // The displaced frame was never analysed; returning its buffer to the camera it
                // came from keeps the pool from running dry.
                pendingData?.let { pendingCamera?.addCallbackBuffer(it) }
                pendingData = data
                pendingCamera = camera
                lock.notifyAll()
            }
        }

        fun release() {
            detector.release()
        }

        fun clearPendingFrame() {
            synchronized(lock) {
                // Unlike setNextFrame, this does not return the buffer to a camera.
                pendingData = null
                pendingCamera = null
            }
        }

        override fun run() {
            while (true) {
                val data: ByteArray
                val sourceCamera: Camera
                val frame: Frame
                synchronized(lock) {
                    // Sleeps until a frame arrives or the source is stopped; an interrupt ends the
                    // thread.
                    while (active && pendingData == null) {
                        try {
                            lock.wait()
                        } catch (e: InterruptedException) {
                            return
                        }
                    }
                    // Stopping wins over a waiting frame, which is left for clearPendingFrame.
                    if (!active) {
                        return
                    }
                    data = pendingData!!
                    sourceCamera = pendingCamera!!
                    // Clearing the slot takes ownership, so setNextFrame can't return this buffer
                    // to the camera while the detector reads it.
                    pendingData = null
                    pendingCamera = null
                    // Built under the lock. ByteBuffer.wrap shares the array without copying,
                    // which is why the buffer goes back to the camera only after receiveFrame.
                    frame = Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), previewWidth, previewHeight, ImageFormat.NV21)
                        .setId(frameId++)
                        .setTimestampMillis(SystemClock.elapsedRealtime() - startTime)
                        .setRotation(rotation)
                        .build()
                }
                try {
                    // Called outside the lock, so the camera can keep posting newer frames
                    // meanwhile.
                    detector.receiveFrame(frame)
                } catch (t: Throwable) {
                    Log.e(TAG, "Exception thrown from the detector", t)
                } finally {
                    // Runs even when the detector throws, so no buffer leaves the pool for good.
                    sourceCamera.addCallbackBuffer(data)
                }
            }
        }
    }

    companion object {
        private val TAG = CameraSource::class.java.simpleName

        const val CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK
        const val CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT

        private const val DEFAULT_PREVIEW_WIDTH = 1024
        private const val DEFAULT_PREVIEW_HEIGHT = 768
        private const val BUFFER_COUNT = 4
    }
}
