package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.photo

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.RequestPhotoBottomSheetFragment
import io.moj.mobile.android.motion.ui.shared.camera.SaveImageAsyncTask
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.enums.DocumentCategory
import java.io.ByteArrayOutputStream

/**
 * Base of the screens that add a glovebox document from a photo. It offers the photo options
 * (camera, device gallery, or no photo) in a bottom sheet and hands the chosen image to
 * [onPhotoSelected]: a file Uri for a camera photo, the content Uri for a gallery image, or null.
 *
 * Screens opened for a document category read the asset name and category from the
 * [ARG_ASSET_NAME] and [ARG_DOCUMENT_CATEGORY] (ordinal) arguments.
 */
abstract class DocumentPhotoSelectorBaseFragment : BaseFragment(),
    RequestPhotoBottomSheetFragment.OnPhotoOptionListener,
    SaveImageAsyncTask.OnImageReadyListener,
    DialogInterface.OnClickListener {

    /**
     * The inflated [getFragmentLayout], set by onCreateView.
     */
    protected lateinit var root: View

    protected val assetName: String by lazy {
        arguments?.getString(ARG_ASSET_NAME).orEmpty()
    }

    protected val parentCategory: DocumentCategory by lazy {
        DocumentCategory.values()[requireArguments().getInt(ARG_DOCUMENT_CATEGORY)]
    }

    @LayoutRes
    abstract fun getFragmentLayout(): Int

    /**
     * 0 for no options menu.
     */
    @MenuRes
    abstract fun getFragmentOptionMenuLayout(): Int

    /**
     * 0 keeps the title the host activity set.
     */
    @StringRes
    abstract fun getFragmentTitle(): Int

    /**
     * The image the user chose, or null when they chose to go on without a photo.
     */
    abstract fun onPhotoSelected(imageUri: Uri?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(getFragmentOptionMenuLayout() != 0)
        if (getFragmentTitle() != 0) {
            activity?.setTitle(getFragmentTitle())
        }
        root = inflater.inflate(getFragmentLayout(), container, false)
        return root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (getFragmentOptionMenuLayout() != 0) {
            inflater.inflate(getFragmentOptionMenuLayout(), menu)
        }
    }

    protected fun showPhotoOptionSelectorFragment() {
        if (parentFragmentManager.findFragmentByTag(RequestPhotoBottomSheetFragment.TAG) != null) {
            return
        }
        RequestPhotoBottomSheetFragment.newInstance(
            R.string.glovebox_photo_option_device,
            R.string.glovebox_photo_option_camera,
            R.string.glovebox_photo_option_without_photo,
            isGalleryOption = true,
            isCameraOption = true,
            isWithoutPhotoOption = true
        ).apply {
            setListener(this@DocumentPhotoSelectorBaseFragment)
            show(this@DocumentPhotoSelectorBaseFragment.parentFragmentManager, RequestPhotoBottomSheetFragment.TAG)
        }
    }

    protected fun requestImageFromGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        startForImage(intent, REQUEST_CODE_GALLERY)
    }

    protected fun requestImageFromCamera() {
        startForImage(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA)
    }

    private fun startForImage(intent: Intent, requestCode: Int) {
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.photo_error_no_app, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDeviceOptionSelected() {
        requestImageFromGallery()
    }

    override fun onCameraOptionSelected() {
        requestImageFromCamera()
    }

    override fun onWithoutPhotoOptionSelected() {
        onPhotoSelected(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_GALLERY -> data?.data?.let { onPhotoSelected(it) }
            REQUEST_CODE_CAMERA -> {
                // Without an output file the camera app returns the photo as a bitmap extra; it is
                // written to a file so that the document screens get a Uri like any other photo.
                val bitmap = data?.extras?.get("data") as? Bitmap ?: return
                val jpeg = ByteArrayOutputStream().use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it)
                    it.toByteArray()
                }
                SaveImageAsyncTask(requireContext(), this, CAMERA_IMAGE_FILENAME).execute(jpeg)
            }
        }
    }

    override fun onImageReady(result: Uri?) {
        if (!isAdded) {
            return
        }
        if (result != null) {
            onPhotoSelected(result)
        } else {
            Toast.makeText(context, R.string.photo_error_camera, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val ARG_DOCUMENT_CATEGORY = "DOCUMENT_CATEGORY"
        const val ARG_ASSET_NAME = "ASSET_NAME"

        private const val REQUEST_CODE_GALLERY = 5001
        private const val REQUEST_CODE_CAMERA = 5002
        private const val JPEG_QUALITY = 90
        private const val CAMERA_IMAGE_FILENAME = "glovebox_document"
    }
}
