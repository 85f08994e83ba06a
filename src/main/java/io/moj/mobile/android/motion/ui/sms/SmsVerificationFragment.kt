/*
 * Reads the user id, number and sign-in flag from the arguments that newInstance sets. The verify
 * button and the resend text both go through syncData with a request code. Each shows a progress
 * dialog and enqueues a Retrofit call whose callback reports back to this fragment's listener
 * methods. These dismiss the progress and either hand the number to SmsVerificationActivity, mark
 * the PIN as wrong, or offer a retry that reruns syncData with the same code. Back in the sign-in
 * flow signs out instead of closing.
 */
package io.moj.mobile.android.motion.ui.sms

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar

import io.moj.java.sdk.model.values.PhoneNumber
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.AddUpdatePhoneSendPinCallback
import io.moj.mobile.android.motion.data.callback.ValidatePinCallback
import io.moj.mobile.android.motion.task.OnLogoutCallback
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.os.ResourceUtils
import io.moj.mobile.module.utility.android.validation.PhoneUtils
import io.moj.mobile.module.utility.android.view.ToolbarUtils
import io.moj.mobile.module.utility.android.view.ViewUtils
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.ProgressDialogFragment

import org.koin.android.ext.android.get

import retrofit2.Call
import retrofit2.Response

/**
 * The user types the PIN that was sent by SMS to the phone number; the server checks it. The PIN can
 * be sent again.
 */
class SmsVerificationFragment : BaseFragment(),
    View.OnClickListener,
    ValidatePinCallback.Listener,
    AddUpdatePhoneSendPinCallback.Listener {

    private lateinit var userId: String
    private var phoneNumber: String? = null
    private var isSignInFlow = false

    private lateinit var pinEditText: EditText
    private lateinit var verifyButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireArguments().run {
            // A missing user id argument throws here; newInstance always sets it.
            userId = getString(ARG_USER_ID)!!
            phoneNumber = getString(ARG_PHONE_NUMBER)
            isSignInFlow = getBoolean(ARG_SIGN_IN_FLOW)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_sms_verification, container, false)

        root.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.sms_verification_header)
            // In the sign-in flow the way out is signing out, as on the add phone screen.
            if (isSignInFlow) {
                ToolbarUtils.setupCloseNavigation(this, R.attr.bodyTextOneColor)
            } else {
                ToolbarUtils.setupBackNavigation(this, R.attr.bodyTextOneColor)
            }
            setNavigationContentDescription(if (isSignInFlow) R.string.sms_verification_sign_out else R.string.back)
            // Goes through the activity's Back, which asks onBackPressed here first, so in the
            // sign-in flow the toolbar button signs out too.
            setNavigationOnClickListener { requireActivity().onBackPressed() }
        }

        root.findViewById<TextView>(R.id.txt_message).text =
            getString(R.string.sms_verification_message, getFriendlyPhoneNumber())

        pinEditText = root.findViewById(R.id.edit_pin)
        pinEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing clears the error shown after a refused PIN.
                pinEditText.error = null
                // verifyButton is assigned further down, before the user can type, so the lateinit
                // is set by then.
                verifyButton.isEnabled = !s.isNullOrBlank()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        verifyButton = root.findViewById(R.id.btn_verify)
        verifyButton.setOnClickListener(this)
        // Matches the button to any text already in the field when the view is created.
        verifyButton.isEnabled = pinEditText.text.isNotBlank()

        root.findViewById<View>(R.id.txt_resend).setOnClickListener(this)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.showSoftKeyboard(pinEditText)
    }

    override fun onClick(v: View) {
        // Any other id is ignored.
        when (v.id) {
            R.id.btn_verify -> syncData(REQUEST_CODE_API_VALIDATE_PIN)
            R.id.txt_resend -> syncData(REQUEST_CODE_API_SEND_PIN)
        }
    }

    /**
     * In the sign-in flow, leaving signs the user out (the app can't be used without a verified
     * number); otherwise the screen just closes.
     */
    override fun onBackPressed(): Boolean {
        if (!isSignInFlow) {
            return false
        }
        // Without a context nothing is shown, but Back is still consumed.
        context?.let {
            // A dialog that can't be cancelled stays up while the logout, reported to
            // OnLogoutCallback, runs.
            ProgressDialogFragment.Builder(it)
                .cancelable(false)
                .message(R.string.settings_account_dialog_message_logging_out)
                .show(parentFragmentManager, ProgressDialogFragment.TAG)

            it.app.logout(OnLogoutCallback(this))
        }
        // True tells the activity not to finish itself.
        return true
    }

    override fun syncData(requestCode: Int) {
        // Without a number there is nothing to verify or send a PIN to.
        val phone = phoneNumber ?: return
        // Throws if the client has no v2 API.
        val api = get<MojioClient>().v2Api!!

        when (requestCode) {
            REQUEST_CODE_API_VALIDATE_PIN -> {
                // Trimmed, so spaces around the PIN are not sent.
                val pin = pinEditText.text.toString().trim()
                dialogHelper?.showProgress(R.string.sms_verification_verifying)
                api.validatePin(userId, phone, pin)
                    .enqueue(ValidatePinCallback(this, REQUEST_CODE_API_VALIDATE_PIN, true))
            }
            REQUEST_CODE_API_SEND_PIN -> {
                dialogHelper?.showProgress(R.string.sms_verification_sending)
                // Resending sends the same user and number again through addUpdatePhone.
                api.addUpdatePhone(userId, phone, true)
                    .enqueue(AddUpdatePhoneSendPinCallback(this, REQUEST_CODE_API_SEND_PIN, true))
            }
        }
    }

    override fun onApiValidatePinSuccess(phoneNumber: PhoneNumber?) {
        dialogHelper?.dismissProgress()
        // The number as the server has it, or the one sent when the answer has none.
        val verified = phoneNumber?.phoneNumber ?: this.phoneNumber!!
        (activity as? SmsVerificationActivity)?.onPhoneVerified(verified)
    }

    override fun onApiValidatePinError(call: Call<PhoneNumber>, response: Response<PhoneNumber>?) {
        dialogHelper?.dismissProgress()
        // A null response means no answer arrived, so retry offers the same validation. Any server
        // answer counts as a refused PIN.
        if (response == null) {
            dialogHelper?.showRetryError(true, REQUEST_CODE_API_VALIDATE_PIN)
        } else {
            // The server refused the PIN: the user corrects it or asks for a new one.
            pinEditText.error = getString(R.string.sms_verification_error_invalid_pin)
        }
    }

    override fun onApiAddUpdatePhoneSendPinSuccess(phoneNumber: PhoneNumber?) {
        dialogHelper?.dismissProgress()
        // The old text is cleared because a new PIN was sent.
        pinEditText.setText(null)
        Toast.makeText(requireContext(), getString(R.string.sms_verification_pin_sent, getFriendlyPhoneNumber()), Toast.LENGTH_SHORT).show()
    }

    override fun onApiAddUpdatePhoneSendPinError(call: Call<PhoneNumber>, response: Response<PhoneNumber>?) {
        dialogHelper?.dismissProgress()
        // Every failure to send offers a retry of the send.
        dialogHelper?.showRetryError(true, REQUEST_CODE_API_SEND_PIN)
    }

    /**
     * The number for display in the device's format, or a generic text when there is none.
     */
    private fun getFriendlyPhoneNumber(): String =
        phoneNumber?.let { PhoneUtils.formatFriendly(it, ResourceUtils.getLocale(context), true) }
            ?: getString(R.string.sms_verification_phone_default)

    companion object {
        // Tells syncData and the retry dialog which call to make.
        private const val REQUEST_CODE_API_VALIDATE_PIN = 0
        private const val REQUEST_CODE_API_SEND_PIN = 1

        private const val ARG_USER_ID = "ARG_USER_ID"
        private const val ARG_PHONE_NUMBER = "ARG_PHONE_NUMBER"
        private const val ARG_SIGN_IN_FLOW = "ARG_SIGN_IN_FLOW"

        // Puts the arguments that onCreate reads into a Bundle, so they survive the fragment being
        // recreated.
        fun newInstance(userId: String, phoneNumber: String?, isSignInFlow: Boolean): SmsVerificationFragment =
            SmsVerificationFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_USER_ID, userId)
                    putString(ARG_PHONE_NUMBER, phoneNumber)
                    putBoolean(ARG_SIGN_IN_FLOW, isSignInFlow)
                }
            }
    }
}
