package io.moj.mobile.android.motion.ui.features.vehicles.tires

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.BaseMVVMFragment
import io.moj.motion.ui.features.vehicles.tires.TireLocation
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Base of the tire scan screens that can take a new photo of a tire: it opens the camera for the
 * tire and sends the photo to [TireScanVM] for scanning.
 */
abstract class BaseTireScanFragment : BaseMVVMFragment<TireScanVM>() {

    abstract var vehicleId: String

    /**
     * The tire the last photo was requested for.
     */
    abstract var selectedTire: TireLocation

    fun takeTirePhoto(tireLocation: TireLocation) {
        selectedTire = tireLocation
        startActivityForResult(TirePhotoActivity.newIntent(requireContext(), tireLocation), REQUEST_CODE_TIRE_PHOTO)
    }

    /**
     * Tells the user a scan of [tireLocation] failed, offering to take the photo again.
     */
    fun showScanFailedDialog(message: String, tireLocation: TireLocation) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.tire_scan_failed_title)
            .setMessage(message)
            .setPositiveButton(R.string.tire_scan_retake_photo) { _, _ -> takeTirePhoto(tireLocation) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE_TIRE_PHOTO || resultCode != Activity.RESULT_OK) {
            return
        }
        val path = TirePhotoActivity.getUriFromResultIntent(data)?.path ?: return
        val file = File(path)
        val photo = MultipartBody.Part.createFormData(
            PHOTO_PART_NAME,
            file.name,
            RequestBody.create(MediaType.parse(PHOTO_MEDIA_TYPE), file)
        )
        viewModel.onTirePhotoReady(vehicleId, photo, selectedTire)
    }

    companion object {
        private const val REQUEST_CODE_TIRE_PHOTO = 3101
        private const val PHOTO_PART_NAME = "file"
        private const val PHOTO_MEDIA_TYPE = "image/jpeg"
    }
}
