/*
 * Shows a bottom-sheet dialog with a description and two option labels read from the arguments
 * bundle that newInstance fills. Tapping either option calls the matching OnDeviceOptionListener
 * method and then dismisses the dialog. Dragging the sheet to hidden also dismisses it through the
 * sheet callback. setListener must run before any option is tapped, because the lateinit listener
 * throws UninitializedPropertyAccessException if it is read unset.
 */
package io.moj.mobile.android.motion.ui.shared

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.moj.mobile.android.motion.R

class TwoOptionBottomSheetFragment : BottomSheetDialogFragment(), View.OnClickListener {

    private lateinit var listener: OnDeviceOptionListener
    private lateinit var root: View

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        root = View.inflate(context, R.layout.fragment_bottom_dialog_two_option_selector, null)

        // The content view must be set before the behavior lookup below, because root has a parent
        // only once it is attached; on a null parent the cast to View would fail.
        dialog.setContentView(root)

        // Each label is null when the fragment was created without the matching argument, e.g. not
        // through newInstance.
        root.findViewById<TextView>(R.id.txt_description).text = arguments?.getString(ARG_TITLE)
        root.findViewById<TextView>(R.id.txt_option_one).text = arguments?.getString(ARG_OPTION_ONE_LABEL)
        root.findViewById<TextView>(R.id.txt_option_two).text = arguments?.getString(ARG_OPTION_TWO_LABEL)

        root.findViewById<View>(R.id.txt_option_one).setOnClickListener(this)
        root.findViewById<View>(R.id.txt_option_two).setOnClickListener(this)

        (((root.parent as View).layoutParams as CoordinatorLayout.LayoutParams).behavior as? BottomSheetBehavior<*>)?.addBottomSheetCallback(callback)

        return dialog
    }

    /**
     * Initialized at construction, so it already exists when onCreateDialog attaches it, even
     * though it is declared later. Dismissing on STATE_HIDDEN keeps the fragment from staying open
     * behind a sheet that was swiped away.
     */
    private val callback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }

        // Slide progress is not used.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    /**
     * Both registered views notify the listener first and then dismiss, so the listener runs while
     * the fragment is still shown.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.txt_option_one -> {
                listener.onOptionOneSelected()
            }
            R.id.txt_option_two -> {
                listener.onOptionTwoSelected()
            }
        }
        dismiss()
    }

    fun setListener(listener: OnDeviceOptionListener) {
        this.listener = listener
    }

    interface OnDeviceOptionListener {
        fun onOptionOneSelected()

        fun onOptionTwoSelected()
    }

    companion object {

        /**
         * Computed once, on first access, from the class's simple name.
         */
        val TAG: String by lazy {
            TwoOptionBottomSheetFragment::class.java.simpleName
        }
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_OPTION_ONE_LABEL = "ARG_OPTION_ONE_LABEL"
        private const val ARG_OPTION_TWO_LABEL = "ARG_OPTION_TWO_LABEL"

        /**
         * The three strings go into the arguments bundle rather than fields, so onCreateDialog can
         * read them from there.
         */
        fun newInstance(description: String, optionOneLabel: String, optionTwoLabel: String): TwoOptionBottomSheetFragment {
            val fragment = TwoOptionBottomSheetFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, description)
            args.putString(ARG_OPTION_ONE_LABEL, optionOneLabel)
            args.putString(ARG_OPTION_TWO_LABEL, optionTwoLabel)
            fragment.arguments = args
            return fragment
        }
    }


}
