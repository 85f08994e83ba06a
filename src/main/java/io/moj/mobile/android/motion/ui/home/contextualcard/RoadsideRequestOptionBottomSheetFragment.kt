/*
 * Reads all its input from the arguments that newInstance writes, builds its two-option layout
 * inside onCreateDialog, and routes both taps through onClick. The call option goes through
 * CallAllstateHelper, which depends on permission results forwarded from
 * onRequestPermissionsResult. The cancel option only reports to the target fragment and closes the
 * sheet.
 */
package io.moj.mobile.android.motion.ui.home.contextualcard

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.CallAllstateHelper

/**
 * Options of an open roadside request: call the provider (or roadside assistance when no provider
 * number is known) and, while still possible, cancel the request. Choosing cancel returns
 * RESULT_OK to the target fragment, which then cancels the request.
 */
class RoadsideRequestOptionBottomSheetFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Created with this fragment, so permission requests are made by it and their results arrive
     * here to be handed on.
     */
    private val callAllstateHelper = CallAllstateHelper(this)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Inflated without a parent because the dialog takes the view as its content.
        val root = View.inflate(context, R.layout.fragment_bottom_dialog_two_option_selector, null)
        dialog.setContentView(root)

        val args = requireArguments()
        root.findViewById<TextView>(R.id.txt_description).setText(R.string.card_roadside_request_options_title)
        root.findViewById<TextView>(R.id.txt_option_one).apply {
            text = args.getString(ARG_MESSAGE)
            setOnClickListener(this@RoadsideRequestOptionBottomSheetFragment)
        }
        root.findViewById<TextView>(R.id.txt_option_two).apply {
            setText(R.string.home_allstate_cancel_request)
            // When the argument is absent, it defaults to true, so the cancel option shows.
            visibility = if (args.getBoolean(ARG_CANCEL_VISIBLE, true)) View.VISIBLE else View.GONE
            setOnClickListener(this@RoadsideRequestOptionBottomSheetFragment)
        }
        return dialog
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.txt_option_one -> {
                // The helper dismisses this sheet once the call can be placed.
                val phoneNumber = requireArguments().getString(ARG_PHONE_NUMBER)
                // A null or empty number falls back to the general roadside line.
                if (phoneNumber.isNullOrEmpty()) {
                    callAllstateHelper.tryCallingAllstate()
                } else {
                    callAllstateHelper.tryCallingNumber(phoneNumber)
                }
            }
            R.id.txt_option_two -> {
                // With no target fragment nothing is reported, yet the sheet still closes; no
                // result data is sent.
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
                dismiss()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code is passed on; the helper decides whether the pending call
        // continues.
        callAllstateHelper.onRequestPermissionsResult(requestCode)
    }

    companion object {
        val TAG: String = RoadsideRequestOptionBottomSheetFragment::class.java.simpleName

        private const val ARG_PHONE_NUMBER = "ARG_PHONE_NUMBER"
        private const val ARG_MESSAGE = "ARG_MESSAGE"
        private const val ARG_CANCEL_VISIBLE = "ARG_CANCEL_VISIBLE"

        /**
         * phoneNumber may be null, which makes option one call roadside assistance instead of the
         * provider.
         */
        fun newInstance(
            phoneNumber: String?,
            message: String,
            isCancelAssistanceVisible: Boolean
        ): RoadsideRequestOptionBottomSheetFragment {
            return RoadsideRequestOptionBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PHONE_NUMBER, phoneNumber)
                    putString(ARG_MESSAGE, message)
                    putBoolean(ARG_CANCEL_VISIBLE, isCancelAssistanceVisible)
                }
            }
        }
    }
}
