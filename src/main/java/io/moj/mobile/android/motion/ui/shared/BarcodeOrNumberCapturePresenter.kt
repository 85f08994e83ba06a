/*
 * Runs a full-screen camera preview whose detector passes each recognised string to
 * processBarcode, which checks its length against the integer resource of the chosen BarcodeType
 * and hands matches to the result listener. The constructor sizes the preview, asks for camera
 * permission if it is missing and adds tap-to-focus. onResume checks the camera feature and
 * permission, reports the outcome to the permission listener, then builds the detector and camera
 * source and starts the preview. onPause stops the preview and onDestroy releases it. Both
 * listeners should be set before onResume, or its callbacks and results are dropped.
 */
package io.moj.mobile.android.motion.ui.shared

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.Camera
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.Detector

import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.helper.PermissionManager
import io.moj.mobile.android.motion.ui.shared.camera.CameraSource
import io.moj.mobile.android.motion.ui.shared.camera.CameraSourcePreview
import io.moj.mobile.android.motion.util.barcode.BarcodeOrTextDetector
import io.moj.mobile.android.motion.util.barcode.ImeiDetectorProcessor
import io.moj.mobile.android.motion.util.barcode.TextDetectorProcessor
import io.moj.mobile.module.utility.android.os.PermissionUtils

import java.io.IOException

/**
 * sourcePreview may be null; then init does no sizing, permission request or touch setup, and
 * onPause and onDestroy do nothing.
 */
class BarcodeOrNumberCapturePresenter(
    private val permissionManager: PermissionManager,
    private val activityContext: Activity,
    private val sourcePreview: CameraSourcePreview?,
    private val useAutoFocus: Boolean,
    private val useFlash: Boolean,
    private val type: BarcodeType
) : BarcodeCaptureProcessor {

    /**
     * Replaced by setProcessorMode on each granted onResume and set to null when starting the
     * preview fails, which also turns off tap-to-focus.
     */
    private var cameraSource: CameraSource? = null
    private var onBarcodeResultListener: OnBarcodeResultListener? = null
    private var onCameraPermissionListener: OnCameraPermissionListener? = null

    interface OnBarcodeResultListener {
        fun onBarcodeResult(barcode: String)
    }

    interface OnCameraPermissionListener {
        fun onCameraPermissionDenied()
        fun onCameraPermissionGranted()
    }

    /**
     * barcodeLength is an integer resource id, not a count; processBarcode turns it into the
     * expected length with getInteger.
     */
    enum class BarcodeType (val barcodeLength: Int){
        BARCODE_IMEI(R.integer.onboarding_barcode_imei_length),
        BARCODE_VIN(R.integer.onboarding_barcode_vin_length)
    }

    init {
        if (sourcePreview != null) {
            setPreviewSize(sourcePreview)
            // Only asks when the permission is missing; onResume checks again later through the
            // PermissionManager.
            val rc = ActivityCompat.checkSelfPermission(activityContext, Manifest.permission.CAMERA)
            if (rc != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission()
            }
            // The listener returns false, so the touch is not consumed, and it only focuses once a
            // camera source exists.
            sourcePreview.setOnTouchListener { _, event ->
                cameraSource?.let {
                    cameraFocus(event, it, Camera.Parameters.FOCUS_MODE_AUTO)
                }
                false
            }
        }
    }

    /**
     * Sets the view's layout size to the default display's full pixel width and height, whatever
     * the layout XML says.
     */
    private fun setPreviewSize(preview: View) {
        val windowManager = activityContext.windowManager as WindowManager
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()

        display.getMetrics(outMetrics)
        val width = outMetrics.widthPixels
        val height = outMetrics.heightPixels

        val lp = preview.layoutParams
        lp.width = width
        lp.height = height
        preview.layoutParams = lp
    }

    fun setCallBack(callBack: OnBarcodeResultListener) {
        this.onBarcodeResultListener = callBack
    }

    fun setOnCameraPermissionListener(onCameraPermissionListener: OnCameraPermissionListener) {
        this.onCameraPermissionListener = onCameraPermissionListener
    }

    /**
     * Handles the requesting of the camera permission.
     */
    private fun requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission")

        val permissions = arrayOf(Manifest.permission.CAMERA)

        // The request is only made when no rationale is due; otherwise this method does nothing.
        // The answer comes to the activity under RC_HANDLE_CAMERA_PERM.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                activityContext, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(
                activityContext, permissions,
                RC_HANDLE_CAMERA_PERM)
        }
    }

    private fun setup(autoFocus: Boolean) {
        // The IMEI type gets ImeiDetectorProcessor and VIN gets TextDetectorProcessor; both send
        // results back through processBarcode on this presenter.
        val textDetector = BarcodeOrTextDetector(activityContext)
        when(type){
            BarcodeType.BARCODE_IMEI -> textDetector.setProcessor(ImeiDetectorProcessor(this))
            BarcodeType.BARCODE_VIN -> textDetector.setProcessor(
                TextDetectorProcessor(
                    this
                )
            )
        }

        setProcessorMode(textDetector, autoFocus)
        startCameraSource()
    }

    private fun setProcessorMode(detector: Detector<*>, autoFocus: Boolean) {
        if (!detector.isOperational) {
            Log.w(TAG, "Detector dependencies are not yet available.")
            val lowStorageFilter = IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)
            // Registering a null receiver returns the sticky low-storage intent if one exists, so
            // a non-null result means storage is low.
            val hasLowStorage = activityContext.registerReceiver(null, lowStorageFilter) != null

            if (hasLowStorage) {
                Toast.makeText(
                    activityContext,
                    R.string.camera_low_storage_error,
                    Toast.LENGTH_LONG
                ).show()
                Log.w(
                    TAG,
                    activityContext.getString(R.string.camera_low_storage_error)
                )
            }
        }

        // The camera source is built even when the detector is not operational, so the preview
        // still runs.
        val builder = CameraSource.Builder(activityContext.applicationContext, detector)
            .setFacing(0)
            .setRequestedPreviewSize(1000000, 1000000)

        // Continuous-picture focus is used only if autoFocus is set, and torch flash only if
        // useFlash is set; otherwise null is passed.
        cameraSource = builder.setFocusMode(if (autoFocus) Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE else null)
            .setFlashMode(if (useFlash) Camera.Parameters.FLASH_MODE_TORCH else null)
            .build()
    }

    private fun startCameraSource() {
        // check that the device has play services available.
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activityContext.applicationContext)
        // When Play services are unavailable, the error dialog is shown, but the preview start is
        // still attempted.
        if (code != ConnectionResult.SUCCESS) {
            val dlg = GoogleApiAvailability.getInstance().getErrorDialog(activityContext, code, RC_HANDLE_GMS)
            dlg.show()
        }
        if (cameraSource != null) {
            try {
                sourcePreview!!.start(cameraSource)
            } catch (e: IOException) {
                Log.e(TAG, "Unable to start camera source.", e)
                // Releases and drops the camera source after a failed start, so later touches skip
                // focusing.
                cameraSource?.release()
                cameraSource = null
            }

        }
    }

    // A code one character too long that starts with 'I' is accepted without that prefix
    @Suppress("ReplaceSubstringWithTakeLast")
    override fun processBarcode(barcode: String) {
        // Example: if the resource gives 10, "IABCDEFGHIJ" (11 characters) becomes "ABCDEFGHIJ"
        // and is passed on; a 9- or 12-character code is silently ignored.
        val vehicleCodeLength = activityContext.resources.getInteger(type.barcodeLength)
        val processedBarcode = if (barcode.length == vehicleCodeLength + 1 &&  barcode[0] == 'I'){
           barcode.substring(1)
        } else {
            barcode
        }
        if (processedBarcode.length == vehicleCodeLength) {
            onBarcodeResultListener?.onBarcodeResult(processedBarcode)
        }
    }

    fun onPause() {
        sourcePreview?.stop()
    }

    fun onResume() {
        // Results are checked in order: no camera hardware counts as a denial, then a missing
        // permission, and only otherwise does the camera start.
        val hasCameraFeature = activityContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
        when {
            !hasCameraFeature -> onCameraPermissionListener?.onCameraPermissionDenied()
            !PermissionUtils.hasPermission(activityContext, android.Manifest.permission.CAMERA) -> {
                val requestedPermissionKey = permissionManager.request(activityContext as AppCompatActivity, REQUEST_CODE_REQUEST_PERMISSIONS, Manifest.permission.CAMERA)
                // A false result from the PermissionManager is reported as a denial; a true one
                // leaves the camera off until a later resume finds the permission granted.
                if (!requestedPermissionKey) {
                    onCameraPermissionListener?.onCameraPermissionDenied()
                }
            }
            else -> {
                onCameraPermissionListener?.onCameraPermissionGranted()
                // Builds a new detector and camera source on every resume.
                setup(useAutoFocus)
                startCameraSource()
            }
        }
    }

    companion object {
        private val TAG = BarcodeOrNumberCapturePresenter::class.java.simpleName
        /**
         * REQUEST_CODE_REQUEST_PERMISSIONS is used with the PermissionManager,
         * RC_HANDLE_CAMERA_PERM with the direct ActivityCompat request, and RC_HANDLE_GMS with the
         * Play services error dialog.
         */
        const val REQUEST_CODE_REQUEST_PERMISSIONS = 0
        const val RC_HANDLE_CAMERA_PERM = 2

        private const val RC_HANDLE_GMS = 9001
    }

    fun onDestroy() {
        sourcePreview?.release()
    }

    /**
     * camera.autoFocus needs a callback; the focus result is not used.
     */
    private val cameraFocusCallback = Camera.AutoFocusCallback { _, _ ->
        // no-op
    }

    /**
     * Focuses the camera on the touched area of the preview. Called from the OnTouch listener of the camera preview.
     * The camera is read from the CameraSource through reflection.
     */
    private fun cameraFocus(pEvent: MotionEvent, cameraSource: CameraSource, focusMode: String) {
        sourcePreview ?: return

        val cameraFields = CameraSource::class.java.declaredFields
        var camera: Camera? = null
        // CameraSource exposes no Camera, so the first declared field of type Camera is read
        // through reflection; the loop stops after that field even if it holds null.
        for (field in cameraFields) {
            if (field.type == Camera::class.java) {
                field.isAccessible = true
                try {
                    camera = field.get(cameraSource) as? Camera
                    if (camera != null) {
                        // Uses the first pointer, with a box sized by the touch ellipse's major
                        // axis horizontally and minor axis vertically, centred on it.
                        val pointerIndex = pEvent.findPointerIndex(pEvent.getPointerId(0))
                        val pointerX = pEvent.getX(pointerIndex)
                        val pointerY = pEvent.getY(pointerIndex)

                        val touchMajor = pEvent.touchMajor
                        val touchMinor = pEvent.touchMinor

                        val touchRect = Rect(
                            (pointerX - touchMajor / 2).toInt(),
                            (pointerY - touchMinor / 2).toInt(),
                            (pointerX + touchMajor / 2).toInt(),
                            (pointerY + touchMinor / 2).toInt()
                        )
                        // Maps view pixels to the camera's -1000..1000 area space with integer
                        // maths; e.g. a left edge of 540 on a 1080-wide preview gives
                        // 540*2000/1080-1000 = 0, the centre.
                        touchRect.set(
                            (touchRect.left * 2000 / sourcePreview.width - 1000).coerceIn(-1000, 1000),
                            (touchRect.top * 2000 / sourcePreview.height - 1000).coerceIn(-1000, 1000),
                            (touchRect.right * 2000 / sourcePreview.width - 1000).coerceIn(-1000, 1000),
                            (touchRect.bottom * 2000 / sourcePreview.height - 1000).coerceIn(-1000, 1000)
                        )

                        val focusList = ArrayList<Camera.Area>()
                        // 1000 is the highest weight Camera.Area accepts; this is the only focus
                        // area.
                        val focusArea = Camera.Area(touchRect, 1000)
                        focusList.add(focusArea)

                        val cameraParams = camera.parameters
                        // Changes the focus mode given by the touch listener, auto, before
                        // starting one focus pass.
                        cameraParams.focusMode = focusMode
                        cameraParams.focusAreas = focusList
                        camera.parameters = cameraParams
                        camera.autoFocus(cameraFocusCallback)
                    }
                } catch (e: IllegalAccessException) {
                    Log.e(TAG, "IllegalAccessException while attempting to re-focus", e)
                }

                break
            }
        }
    }
}
