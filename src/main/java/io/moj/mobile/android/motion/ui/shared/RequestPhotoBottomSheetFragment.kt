/*
 * Shows a bottom sheet with up to three photo choices: device gallery, camera and no photo.
 * newInstance puts the option texts and visibility flags into the arguments. onCreateDialog reads
 * them, inflates the layout, hides disabled rows and wires clicks back to this fragment. onClick
 * forwards the choice to the listener from setListener and then dismisses; swiping the sheet
 * hidden also dismisses it.
 */
package io.moj.mobile.android.motion.ui.shared

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.extension.boolean
import io.moj.mobile.module.utility.android.extension.int

class RequestPhotoBottomSheetFragment : BottomSheetDialogFragment(), View.OnClickListener {
    companion object {
        val TAG = RequestPhotoBottomSheetFragment::class.java.simpleName

        private const val EXTRA_DEVICE_OPTION_TEXT = "EXTRA_DEVICE_OPTION_TEXT"
        private const val EXTRA_CAMERA_OPTION_TEXT = "EXTRA_CAMERA_OPTION_TEXT"
        private const val EXTRA_WITHOUT_PHOTO_OPTION_TEXT = "EXTRA_WITHOUT_PHOTO_OPTION_TEXT"
        private const val EXTRA_GALLERY = "EXTRA_GALLERY"
        private const val EXTRA_CAMERA = "EXTRA_CAMERA"
        private const val EXTRA_WITHOUT_PHOTO = "EXTRA_WITHOUT_PHOTO"

        /**
         * Option texts are string resource ids; each Boolean decides whether its row is shown and
         * clickable.
         */
        fun newInstance(@StringRes deviceOptionText: Int, @StringRes cameraOptionText: Int, @StringRes withoutPhotoOptionText: Int, isGalleryOption: Boolean, isCameraOption: Boolean, isWithoutPhotoOption: Boolean): RequestPhotoBottomSheetFragment {
            return RequestPhotoBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_DEVICE_OPTION_TEXT, deviceOptionText)
                    putInt(EXTRA_CAMERA_OPTION_TEXT, cameraOptionText)
                    putInt(EXTRA_WITHOUT_PHOTO_OPTION_TEXT, withoutPhotoOptionText)
                    putBoolean(EXTRA_GALLERY, isGalleryOption)
                    putBoolean(EXTRA_CAMERA, isCameraOption)
                    putBoolean(EXTRA_WITHOUT_PHOTO, isWithoutPhotoOption)
                }
            }
        }
    }

    interface OnPhotoOptionListener {
        fun onDeviceOptionSelected()
        fun onCameraOptionSelected()
        fun onWithoutPhotoOptionSelected()
    }

    private var listener: OnPhotoOptionListener? = null
    /**
     * Set in onCreateDialog; setCameraOptionEnabled needs it, so it may only be called after the
     * dialog exists.
     */
    private var root : View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Inflated with no parent; dialog.setContentView below attaches it to the sheet container.
        root = View.inflate(context, R.layout.fragment_photo_chooser_layout, null)

        root?.let {
            dialog.setContentView(it)
            it.findViewById<TextView>(R.id.device_option).setText(arguments.int(EXTRA_DEVICE_OPTION_TEXT))
            it.findViewById<TextView>(R.id.camera_option).setText(arguments.int(EXTRA_CAMERA_OPTION_TEXT))
            it.findViewById<TextView>(R.id.without_photo_option).setText(arguments.int(EXTRA_WITHOUT_PHOTO_OPTION_TEXT))
        }

        // Title built by formatting one string resource into another.
        dialog.setTitle(getString(R.string.accessibility_glovebox_dialog_title, getString(R.string.accessibility_glovebox_add_button_document_title)))

        // Hidden rows get GONE and no click listener from this branch, so they take no space.
        root!!.findViewById<View>(R.id.camera_option_layout).apply {
            visibility =
                if (arguments.boolean(EXTRA_CAMERA)) {
                    this.setOnClickListener(this@RequestPhotoBottomSheetFragment)
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }

        root!!.findViewById<View>(R.id.gallery_option_layout).apply {
            visibility =
                if (arguments.boolean(EXTRA_GALLERY)) {
                    this.setOnClickListener(this@RequestPhotoBottomSheetFragment)
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }

        root!!.findViewById<View>(R.id.without_photo_option_layout).apply {
            this.setOnClickListener(this@RequestPhotoBottomSheetFragment)
            visibility =
                if (arguments.boolean(EXTRA_WITHOUT_PHOTO)) {
                    this.setOnClickListener(this@RequestPhotoBottomSheetFragment)
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }


        ((root!!.parent as View).layoutParams as CoordinatorLayout.LayoutParams).behavior?.let {
            // Works only after setContentView, which gives root the parent whose CoordinatorLayout
            // params carry the sheet behavior; the callback makes a hidden sheet dismiss the
            // dialog.
            if (it is BottomSheetBehavior<*>) {
                it.setBottomSheetCallback(callback)
            }
        }

        return dialog
    }

    override fun onClick(v: View?) {
        // v comes from one of the option rows registered in onCreateDialog or
        // setCameraOptionEnabled.
        when (v!!.id) {
            R.id.camera_option_layout -> listener?.onCameraOptionSelected()
            // The gallery row maps to onDeviceOptionSelected; with no listener set, any click just
            // dismisses.
            R.id.gallery_option_layout ->listener?.onDeviceOptionSelected()
            R.id.without_photo_option_layout -> listener?.onWithoutPhotoOptionSelected()
        }

        // Dismisses after every click, even on an unmatched id.
        dismiss()
    }

    /**
     * Allows enabling disabling camera option
     */
    fun setCameraOptionEnabled(enabled: Boolean) {
        // Also written to the arguments, so the flag stays with the fragment's saved state.
        arguments?.putBoolean(EXTRA_CAMERA, enabled)
        root!!.findViewById<View>(R.id.camera_option_layout).apply {
            visibility = if (arguments.boolean(EXTRA_CAMERA)) {
                this.setOnClickListener(this@RequestPhotoBottomSheetFragment)
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    fun setListener(listener: OnPhotoOptionListener) {
        this.listener = listener
    }

    /**
     * A property initializer, so it already exists when onCreateDialog registers it, even though
     * it is declared below.
     */
    private val callback = object: BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                // Dismissing on STATE_HIDDEN keeps the fragment from remaining after the sheet is
                // swiped away.
                BottomSheetBehavior.STATE_HIDDEN -> dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) { /*Doesn't need to be handled*/ }
    }
}
