/*
 * A bottom sheet that offers edit, share and cancel actions for one asset. newInstance puts the
 * asset id and a has-location flag into the arguments, onCreate reads them back, and
 * onCreateDialog inflates the buttons and hides share when there is no location. Edit and share
 * pass the asset id to the listener given to setListener, which must be called before any click or
 * the lateinit access throws. Every click, and dragging the sheet to hidden, dismisses it.
 */
package io.moj.mobile.android.motion.ui.home.selector

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.moj.mobile.android.motion.R

class AssetOptionBottomSheetFragment : BottomSheetDialogFragment(), View.OnClickListener {

    private lateinit var root: View
    private lateinit var listener: OnDeviceOptionListener
    private lateinit var assetId: String
    private var hasLocation = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The asset id has no default, so a fragment not built through newInstance throws here on
        // creation. A missing location flag counts as true.
        assetId = requireArguments().getString(ARG_ASSET_ID)!!
        hasLocation = requireArguments().getBoolean(ARG_HAS_LOCATION, true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        root = View.inflate(context, R.layout.fragment_home_selector_bottom_sheet, null)
        dialog.setContentView(root)

        root.findViewById<View>(R.id.btn_edit).setOnClickListener(this)

        root.findViewById<View>(R.id.btn_share).apply {
            if (hasLocation) {
                visibility = View.VISIBLE
                setOnClickListener(this@AssetOptionBottomSheetFragment)
            } else {
                visibility = View.GONE
            }
        }

        root.findViewById<View>(R.id.btn_cancel).setOnClickListener(this)

        // After setContentView, the inflated root sits inside the sheet container of the dialog's
        // CoordinatorLayout. This cast depends on that placement and throws if it is missing.
        val params = (root.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior

        if (behavior is BottomSheetBehavior<*>) {
            behavior.addBottomSheetCallback(callback)
        }

        return dialog
    }

    /**
     * A property initialised with the instance, so it already exists when onCreateDialog registers
     * it. It closes the fragment once the sheet is swiped fully down.
     */
    private val callback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(
            bottomSheet: View, newState: Int
        ) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }

        override fun onSlide(
            bottomSheet: View, slideOffset: Float
        ) {
            // Not used but required by parent
        }
    }

    /**
     * A null view throws here. Whatever the id, the dismiss at the end runs, so share and edit
     * notify the listener and then close the sheet.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_share -> {
                listener.onShareSelected(assetId)
            }
            R.id.btn_edit -> {
                listener.onEditSelected(assetId)
            }
            R.id.btn_cancel -> dismiss()
        }
        dismiss()
    }

    fun setListener(listener: OnDeviceOptionListener) {
        this.listener = listener
    }

    interface OnDeviceOptionListener {
        fun onShareSelected(assetId: String)
        fun onEditSelected(assetId: String)
    }

    companion object {
        /**
         * Equal to the simple class name, which is the tag AssetSelectionFragment passes when it
         * restores this sheet's target.
         */
        val TAG: String = AssetOptionBottomSheetFragment::class.java.simpleName

        private const val ARG_ASSET_ID = "ARG_ASSET_ID"
        private const val ARG_HAS_LOCATION = "ARG_HAS_LOCATION"

        fun newInstance(
            assetId: String, hasLocation: Boolean
        ): AssetOptionBottomSheetFragment {
            val fragment = AssetOptionBottomSheetFragment()
            val bundle = Bundle()

            bundle.putString(ARG_ASSET_ID, assetId)
            bundle.putBoolean(ARG_HAS_LOCATION, hasLocation)

            fragment.arguments = bundle
            return fragment
        }
    }
}
