/*
 * Captures one tire photo with the camera view, saves it through SaveImageAsyncTask and returns
 * the saved file's Uri to the caller as an activity result. Callers launch it with newIntent,
 * which carries a TireLocation, and read the outcome with getUriFromResultIntent. The camera runs
 * between onResume and onPause. A shutter tap locks the button and shows the progress bar until
 * the save reports back or the capture fails.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.tires

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.wonderkiln.camerakit.CameraKitEventCallback
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraView
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.android.motion.ui.shared.camera.SaveImageAsyncTask
import io.moj.motion.ui.features.vehicles.tires.TireLocation

class TirePhotoActivity : AuthenticatedActivity(),
    View.OnClickListener,
    SaveImageAsyncTask.OnImageReadyListener {
    private lateinit var cameraView: CameraView
    private lateinit var progressBar: ProgressBar
    private lateinit var tireShutterButton: View
    private var tireLocation: TireLocation = TireLocation.LEFT_FRONT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tire_photo)

        cameraView = findViewById(R.id.tire_camera)
        progressBar = findViewById(R.id.tire_photo_processing_progress_bar)
        tireShutterButton = findViewById<View>(R.id.tire_shutter_button).apply { setOnClickListener(this@TirePhotoActivity) }
        findViewById<View>(R.id.close_tire_camera).setOnClickListener(this)

        // The launch intent must carry the location extra, because a missing extra throws here, so
        // start this screen through newIntent.
        tireLocation = intent.extras?.get(TIRE_LOCATION)!! as TireLocation
    }

    override fun onResume() {
        super.onResume()
        cameraView.setCropOutput(true)
        cameraView.start()
    }

    override fun onPause() {
        cameraView.stop()
        super.onPause()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tire_shutter_button -> {
                // Locking the shutter blocks a second capture while one is in flight. It is
                // unlocked only on the failure path, since a finished save closes the screen.
                tireShutterButton.isEnabled = false
                progressBar.visibility = View.VISIBLE
                cameraView.captureImage(object : CameraKitEventCallback<CameraKitImage> {
                    override fun callback(image: CameraKitImage?) {
                        // A null image means the capture failed, so the user gets a toast and the
                        // shutter comes back for a retry.
                        image?.let {
                            SaveImageAsyncTask(
                                this@TirePhotoActivity,
                                this@TirePhotoActivity,
                                CAMERA_IMAGE_FILENAME
                            ).execute(it.jpeg)
                        } ?: run {
                            Toast.makeText(this@TirePhotoActivity, R.string.photo_error_camera, Toast.LENGTH_SHORT).show()
                            tireShutterButton.isEnabled = true
                            progressBar.visibility = View.GONE
                        }
                    }
                })
            }
            R.id.close_tire_camera -> {
                finish()
            }
        }
    }

    override fun onImageReady(result: Uri?) {
        // The save reports back asynchronously, so a result that arrives after the screen stops
        // being active is dropped.
        if (!isActive()) {
            return
        }

        // A null Uri means the save failed, and the caller then gets RESULT_CANCELED with no data.
        if (result != null) {
            setResult(Activity.RESULT_OK, newResultIntent(result))
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        private const val TIRE_LOCATION = "tire_location"
        private const val EXTRA_RESULT_URI = "EXTRA_RESULT_URI"
        private const val CAMERA_IMAGE_FILENAME = "tire_image"
        fun newIntent(context: Context, tireLocation: TireLocation) = Intent(context, TirePhotoActivity::class.java).apply { putExtra(TIRE_LOCATION, tireLocation) }

        /**
         * Returns null for a null intent or one without the Uri extra, such as a cancelled result.
         */
        fun getUriFromResultIntent(intent: Intent?): Uri? = intent?.getParcelableExtra(EXTRA_RESULT_URI)
        private fun newResultIntent(uri: Uri) = Intent().apply { putExtra(EXTRA_RESULT_URI, uri) }
    }
}
