/*
 * Builds a bottom-sheet dialog entirely from its arguments. newInstance stores the description,
 * the three labels and the cancel flag. onCreateDialog reads them, fills and styles the rows, and
 * routes every row tap to onClick. onClick reports the tap to the listener given through
 * setListener and then dismisses. The listener lives only in a field, not in the arguments, so it
 * has to be set again on a recreated fragment.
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
import io.moj.mobile.module.utility.android.extension.resolveColorAttr

/**
 * Bottom sheet showing a description (hidden when empty) and three options. The third option is
 * drawn as a cancel choice unless told otherwise. setListener must be called before an option can
 * be tapped.
 */
class ThreeOptionBottomSheetFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Stays null until setListener is called, including after the fragment is recreated; a tap in
     * that state reports nothing and only closes the sheet.
     */
    private var listener: OnDeviceOptionListener? = null
    /**
     * Assigned in onCreateDialog; reading it before that throws.
     */
    private lateinit var root: View

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        root = View.inflate(context, R.layout.fragment_bottom_dialog_three_option_selector, null)
        // setContentView puts root inside the bottom-sheet container, which makes it root.parent.
        // The behavior lookup below reads that parent's layout params, so it must run after this
        // call.
        dialog.setContentView(root)

        val description = arguments?.getString(ARG_TITLE)
        root.findViewById<TextView>(R.id.txt_description).apply {
            text = description
            // isNullOrEmpty also covers a fragment created without arguments, so the description
            // row is hidden in that case too.
            visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        root.findViewById<TextView>(R.id.txt_option_one).text = arguments?.getString(ARG_OPTION_ONE_LABEL)
        root.findViewById<TextView>(R.id.txt_option_two).text = arguments?.getString(ARG_OPTION_TWO_LABEL)
        root.findViewById<TextView>(R.id.txt_option_three).apply {
            text = arguments?.getString(ARG_OPTION_THREE_LABEL)
            // The default true and the != false test make a missing bundle or a missing key count
            // as a cancel choice. Only an explicit false keeps the normal colour.
            if (arguments?.getBoolean(ARG_THIRD_OPTION_IS_CANCEL, true) != false) {
                // The secondary text colour is resolved from the text view's own themed context.
                setTextColor(context.resolveColorAttr(android.R.attr.textColorSecondary))
            }
        }

        // All three rows share one listener; onClick tells them apart by view id.
        root.findViewById<View>(R.id.txt_option_one).setOnClickListener(this)
        root.findViewById<View>(R.id.txt_option_two).setOnClickListener(this)
        root.findViewById<View>(R.id.txt_option_three).setOnClickListener(this)

        (((root.parent as View).layoutParams as CoordinatorLayout.LayoutParams).behavior as? BottomSheetBehavior<*>)?.addBottomSheetCallback(callback)

        return dialog
    }

    /** A sheet swiped fully down is dismissed rather than left hidden. */
    private val callback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    /** Each option notifies the listener, then the sheet closes. */
    override fun onClick(v: View) {
        // Any other id reports nothing but still falls through to dismiss.
        when (v.id) {
            R.id.txt_option_one -> listener?.onOptionOneSelected()
            R.id.txt_option_two -> listener?.onOptionTwoSelected()
            R.id.txt_option_three -> listener?.onOptionThreeSelected()
        }
        // The listener runs first, while the sheet is still shown; the sheet closes after it
        // returns.
        dismiss()
    }

    fun setListener(listener: OnDeviceOptionListener) {
        this.listener = listener
    }

    interface OnDeviceOptionListener {
        fun onOptionOneSelected()

        fun onOptionTwoSelected()

        fun onOptionThreeSelected()
    }

    companion object {

        /**
         * Computed on first use and meant as the fragment tag when showing the sheet.
         */
        val TAG: String by lazy {
            ThreeOptionBottomSheetFragment::class.java.simpleName
        }
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_OPTION_ONE_LABEL = "ARG_OPTION_ONE_LABEL"
        private const val ARG_OPTION_TWO_LABEL = "ARG_OPTION_TWO_LABEL"
        private const val ARG_OPTION_THREE_LABEL = "ARG_OPTION_THREE_LABEL"
        private const val ARG_THIRD_OPTION_IS_CANCEL = "ARG_THIRD_OPTION_IS_CANCEL"

        /**
         * The labels go into arguments so they are still there when the dialog is recreated.
         * [thirdOptionIsCancel] false draws the third option like the other two.
         */
        fun newInstance(
            description: String,
            optionOneLabel: String,
            optionTwoLabel: String,
            optionThreeLabel: String,
            thirdOptionIsCancel: Boolean = true
        ): ThreeOptionBottomSheetFragment {
            val fragment = ThreeOptionBottomSheetFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, description)
            args.putString(ARG_OPTION_ONE_LABEL, optionOneLabel)
            args.putString(ARG_OPTION_TWO_LABEL, optionTwoLabel)
            args.putString(ARG_OPTION_THREE_LABEL, optionThreeLabel)
            // Always stored, so a recreated dialog keeps the caller's choice rather than the
            // default.
            args.putBoolean(ARG_THIRD_OPTION_IS_CANCEL, thirdOptionIsCancel)
            fragment.arguments = args
            return fragment
        }
    }
}
