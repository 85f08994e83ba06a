/*
 * Lets a user request a password reset token by entering either a phone number (with a selectable
 * country code) or an email address. On creation it restores the saved country, phone and email,
 * or else picks a country from the app resource or device locale. A country picked in the dialog
 * comes back through onActivityResult. Tapping the button or pressing Done runs submit, which
 * validates one field and calls syncData to send the request asynchronously. The callback reports
 * back through onApiForgotPasswordSuccess or onApiForgotPasswordError, which show a confirmation
 * dialog or put server errors on the field they concern.
 */
package io.moj.mobile.android.motion.ui.login

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import com.google.i18n.phonenumbers.NumberParseException
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.request.ForgotPasswordRequest
import io.moj.java.sdk.model.response.RegistrationResponse
import io.moj.java.sdk.model.values.Country
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.ForgotPasswordCallback
import io.moj.mobile.android.motion.data.model.AuthServerError
import io.moj.mobile.android.motion.service.auth.MojioAuthenticator
import io.moj.mobile.android.motion.ui.resetPassword.ResetPasswordActivity
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.shared.ClearErrorTextWatcher
import io.moj.mobile.android.motion.ui.shared.CountryCodeDialogFragment
import io.moj.mobile.module.utility.android.encoding.AuthUtils
import io.moj.mobile.module.utility.android.os.PermissionUtils
import io.moj.mobile.module.utility.android.os.ResourceUtils
import io.moj.mobile.module.utility.android.validation.PhoneUtils
import io.moj.mobile.module.utility.android.validation.ValidationUtils
import io.moj.mobile.module.utility.android.view.ViewUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.util.setupBackNavigationForAccessibility
import io.moj.motion.base.widget.StickyTextInputLayout
import io.moj.motion.util.providers.KeysProvider
import org.koin.android.ext.android.get
import retrofit2.Call
import retrofit2.Response
import java.util.Locale

/**
 * Acts as its own click, editor-action, focus-change and forgot-password callback listener; the
 * views are bound in onCreateView, so no other member may touch them before then.
 */
class ForgotPasswordFragment : LoginFragment(),
    View.OnClickListener,
    TextView.OnEditorActionListener,
    View.OnFocusChangeListener,
    ForgotPasswordCallback.Listener {
    private lateinit var root: View
    private lateinit var phoneEditText: StickyTextInputLayout
    private lateinit var emailEditText: StickyTextInputLayout
    private lateinit var requestCodeButton: Button
    /**
     * Null until a country is set; it is saved in the instance state and passed to the picker
     * dialog so the dialog can show the current choice.
     */
    private var selectedCountry: Country? = null

    /**
     * One listener serves both the phone text field and its country-code area, so it dispatches on
     * the clicked view's id.
     */
    private val phoneClickListener: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.container_country_code -> {
                val countryCodeDialog = CountryCodeDialogFragment.newInstance(selectedCountry)
                // Targeting this fragment with REQUEST_CODE_COUNTRY_CODE is what routes the picked
                // country into onActivityResult.
                countryCodeDialog.setTargetFragment(this, REQUEST_CODE_COUNTRY_CODE)
                countryCodeDialog.show(parentFragmentManager, CountryCodeDialogFragment.TAG)
                onCountryCodeClicked()
            }
            R.id.edit_text -> {
                onPhoneEditTextClicked()
            }
        }
    }

    private val emailClickListener: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.edit_text -> onEmailEditTextClicked()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_forgot_password, container, false)

        val toolbar = root.findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)
        toolbar.setupBackNavigationForAccessibility(R.attr.bodyTextOneColor)
        toolbar.setTitle(R.string.forgot_password_header)
        toolbar.setNavigationOnClickListener {
            baseActivity?.onBackPressed()
        }

        phoneEditText = root.findViewById(R.id.edit_phone)
        phoneEditText.setOnEditTextClickListener(phoneClickListener)
        phoneEditText.setOnCountryCodeClickListener(phoneClickListener)

        emailEditText = root.findViewById(R.id.edit_email)
        emailEditText.setOnEditTextClickListener(emailClickListener)

        requestCodeButton = root.findViewById(R.id.btn_request_code)
        requestCodeButton.setOnClickListener(this)

        // Each field gets its own watcher, and each watcher re-checks both fields, so the button
        // is enabled whenever either field has text.
        phoneEditText.addTextChangedListener(FieldTextWatcher(phoneEditText))
        emailEditText.addTextChangedListener(FieldTextWatcher(emailEditText))

        phoneEditText.onFocusChangeListener = this
        emailEditText.onFocusChangeListener = this


        // Saved state wins over defaults, so a rotation keeps the user's country and input. A
        // fresh view only picks a default country when the phone field is still empty.
        if (savedInstanceState != null) {
            setCountry(savedInstanceState.getSerializable(EXTRA_COUNTRY_CODE) as? Country)
            phoneEditText.setText(savedInstanceState.getString(EXTRA_PHONE))
            emailEditText.setText(savedInstanceState.getString(EXTRA_EMAIL))
        } else if (!phoneEditText.hasText()) {
            var country: Country
            try {
                val locale = ResourceUtils.getLocale(context)
                // A resource value of 0, or a null context, means no app default is configured, so
                // the region code of the locale's country is looked up instead. For example, a
                // locale country of "CA" with a resource of 0 gives the code returned for "CA".
                var countryCode = context?.resources?.getInteger(R.integer.app_default_country_code) ?: 0

                if (countryCode == 0) {
                    countryCode = PhoneUtils.getInstance().getCountryCodeForRegion(locale.country)
                }
                country = Country(null, countryCode, locale.country)

                Log.d(TAG, "Read country from device: $country")
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "Error reading country from device, defaulted to $DEFAULT_COUNTRY", e)
                country = DEFAULT_COUNTRY
            }
            setCountry(country)
        }

        val context = requireContext()
        // Email suggestions are offered only when GET_ACCOUNTS is already granted; no permission
        // request is made here.
        if (PermissionUtils.hasPermission(context, Manifest.permission.GET_ACCOUNTS)) {
            populateEmail()
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Focuses the phone field by opening the keyboard on it, since phone is the field submit
        // checks first.
        ViewUtils.showSoftKeyboard(phoneEditText.editText!!)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(EXTRA_COUNTRY_CODE, selectedCountry)
        outState.putString(EXTRA_PHONE, phoneEditText.text.toString())
        outState.putString(EXTRA_EMAIL, emailEditText.text.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Anything other than RESULT_OK leaves the current country in place. The result intent
            // is read with the same key used for the saved instance state.
            REQUEST_CODE_COUNTRY_CODE -> if (resultCode == Activity.RESULT_OK) {
                val country =
                    data!!.getSerializableExtra(EXTRA_COUNTRY_CODE) as? Country

                // Only change the phone number if the user selected a different country
                if (selectedCountry != country) {
                    // Remove error if present
                    phoneEditText.error = null
                    setCountry(country)
                }

                // Open soft keyboard if there is no phone number
                if (phoneEditText.text.isEmpty()) {
                    ViewUtils.showSoftKeyboard(phoneEditText.editText!!)
                }
            }

            // Reached when the user presses OK on the success dialog built in
            // onRequestPasswordResetTokenSuccess. What happens next depends on the host activity:
            // LoginActivity completes the login flow, and ResetPasswordActivity goes to the splash
            // screen.
            REQUEST_CODE_ALERT_FRAG -> if (resultCode == Activity.RESULT_OK) {
                activity?.let {
                    if (it is LoginActivity) {
                        loginActivity!!.onSuccess(false)
                    } else if (it is ResetPasswordActivity) {
                        it.onResetNavigateToSplashScreen()
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        ViewCompat.requestApplyInsets(root)
        // Passes the picker dialog's tag, this fragment and the same request code used when the
        // dialog was shown, so a dialog still open after recreation returns its result here.
        restoreTargetFragment(CountryCodeDialogFragment.TAG, this, REQUEST_CODE_COUNTRY_CODE)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_request_code) {
            trackEvent(Event.LOGIN_FORGOT_PASSWORD_RESET_PASSWORD_TAPPED)
            submit()
        }
    }

    /**
     * The lint suppression relies on onCreateView calling this only after it has checked
     * GET_ACCOUNTS.
     */
    @SuppressLint("MissingPermission")
    private fun populateEmail() {
        val emails = get<MojioAuthenticator>().emails
        emailEditText.setCompletionAdapter(
            ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, emails.toTypedArray())
        )
    }

    /**
     * Returns true only for the Done action, so every other action keeps its default handling.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val done = actionId == EditorInfo.IME_ACTION_DONE
        if (done) {
            submit()
        }
        return done
    }

    /**
     * Whichever of the two fields loses focus has its text set to null.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            when (v.id) {
                R.id.edit_phone -> phoneEditText.setText(null)
                R.id.edit_email -> emailEditText.setText(null)
            }
        }
    }

    /**
     * Each branch shows a progress dialog and then enqueues the call. The progress dialog stays up
     * until one of the callback handlers dismisses it. Requests are authenticated with Basic auth
     * built from the client id and secret.
     */
    override fun syncData(requestCode: Int) {
        val keysProvider = get<KeysProvider>()
        when (requestCode) {
            REQUEST_CODE_API_FORGOT_PASSWORD_WITH_PHONE -> {
                dialogHelper!!.showProgress(R.string.forgot_password_requesting_token)
                // Trimming with it <= ' ' removes leading and trailing spaces and control
                // characters: " 6045551234\n" becomes "6045551234".
                val phoneNumber = phoneEditText.text.toString().trim { it <= ' ' }
                // The country code is put in front of the local number before server formatting.
                // For example, code 1 and "6045551234" give "16045551234", which is then passed to
                // formatServer.
                val invalidPhoneNumber = PhoneUtils.formatServer(phoneEditText.countryCode.toString() + phoneNumber)
                val userPass = AuthUtils.encodeForBasicAuthentication(
                    keysProvider.mojioClientId,
                    keysProvider.mojioClientSecret
                )

                get<MojioClient>()
                    .auth()
                    .forgotPassword(userPass, ForgotPasswordRequest(invalidPhoneNumber))
                    .enqueue(
                        ForgotPasswordCallback(
                            this,
                            REQUEST_CODE_API_FORGOT_PASSWORD_WITH_PHONE,
                            invalidPhoneNumber,
                            isIdentifierPhone = true,
                            isFromResetPassword = true,
                            eventOnTimeout = Event.LOGIN_FORGOT_PASSWORD_PHONE_ERROR_TIMEOUT
                        )
                    )
            }
            REQUEST_CODE_API_FORGOT_PASSWORD_WITH_EMAIL -> {
                dialogHelper!!.showProgress(R.string.forgot_password_requesting_token)
                val email = emailEditText.text.toString().trim { it <= ' ' }
                val userPass = AuthUtils.encodeForBasicAuthentication(
                    keysProvider.mojioClientId,
                    keysProvider.mojioClientSecret
                )

                get<MojioClient>()
                    .auth()
                    .forgotPassword(userPass, ForgotPasswordRequest(email))
                    .enqueue(
                        ForgotPasswordCallback(
                            this,
                            REQUEST_CODE_API_FORGOT_PASSWORD_WITH_EMAIL,
                            email,
                            isIdentifierPhone = false,
                            isFromResetPassword = true,
                            eventOnTimeout = Event.LOGIN_FORGOT_PASSWORD_EMAIL_ERROR_TIMEOUT
                        )
                    )
            }
        }
    }

    override fun onApiForgotPasswordSuccess(
        devices: RegistrationResponse?,
        identifier: String,
        isIdentifierPhone: Boolean,
    ) {
        onRequestPasswordResetTokenSuccess(isIdentifierPhone, identifier)
    }

    override fun onApiForgotPasswordError(
        call: Call<RegistrationResponse>?,
        response: Response<RegistrationResponse>?,
        identifier: String,
        isIdentifierPhone: Boolean,
    ) {
        onRequestPasswordResetTokenFailure(
            response?.body(),
            isIdentifierPhone,
            identifier
        )
    }

    /**
     * Supplies the analytics event that the base fragment records when back is tapped here.
     */
    override fun getBackTappedEvent(): Event = Event.LOGIN_FORGOT_PASSWORD_BACK_TAPPED

    private fun onCountryCodeClicked() {
        trackEvent(Event.LOGIN_FORGOT_PASSWORD_COUNTRY_CODE_SELECTOR_TAPPED)
    }

    private fun onPhoneEditTextClicked() {
        trackEvent(Event.LOGIN_FORGOT_PASSWORD_PHONE_TAPPED)
    }

    private fun onEmailEditTextClicked() {
        trackEvent(Event.LOGIN_FORGOT_PASSWORD_EMAIL_TAPPED)
    }

    /**
     * A null country is still stored as the selection, but the country code shown in the phone
     * field is left unchanged.
     */
    private fun setCountry(country: Country?) {
        selectedCountry = country
        if (country != null) {
            phoneEditText.setCountryCode(country.code)
        }
    }

    /**
     * Clears earlier errors first, then handles only one identifier. A non-empty phone number
     * takes precedence even when an email is also entered. If both fields are blank after
     * trimming, nothing is sent and no error is shown.
     */
    private fun submit() {
        phoneEditText.setError(false)
        emailEditText.setError(false)

        val phoneNumber = phoneEditText.text.toString().trim { it <= ' ' }
        val email = emailEditText.text.toString().trim { it <= ' ' }

        when {
            !TextUtils.isEmpty(phoneNumber) -> {
                // Handle phone
                val errorMsg: String? = ValidationUtils.validatePhoneNumber(requireContext(), phoneNumber)
                // A null message from the validator means the number is valid; anything else is
                // shown on the field and no request is made.
                if (errorMsg == null) {
                    syncData(REQUEST_CODE_API_FORGOT_PASSWORD_WITH_PHONE)
                } else {
                    phoneEditText.error = errorMsg
                }
            }
            !TextUtils.isEmpty(email) -> {
                // Handle email
                val errorMsg = ValidationUtils.validateEmail(requireContext(), email)

                if (errorMsg == null) {
                    syncData(REQUEST_CODE_API_FORGOT_PASSWORD_WITH_EMAIL)
                } else {
                    emailEditText.error = errorMsg
                }
            }
        }
    }

    /**
     * Tracks a success event for phone or email and closes the progress dialog. It then shows a
     * confirmation whose message includes the identifier.
     */
    private fun onRequestPasswordResetTokenSuccess(
        identifierIsPhone: Boolean,
        identifier: String
    ) {
        trackEvent(
            if (identifierIsPhone) Event.LOGIN_FORGOT_PASSWORD_PHONE_SUCCESS
            else Event.LOGIN_FORGOT_PASSWORD_EMAIL_SUCCESS
        )

        dialogHelper!!.dismissProgress()
        val msgRes = if (identifierIsPhone)
            R.string.forgot_password_dialog_reset_password_phone
        else
            R.string.forgot_password_dialog_reset_password_email

        val shownIdentifier =
            if (identifierIsPhone) {
                // A phone identifier is shown in a locale-friendly format. If parsing fails, a
                // generic placeholder string from resources is used instead of the raw number.
                try {
                    val locale = ResourceUtils.getLocale(context)
                    PhoneUtils.formatFriendly(identifier, locale)
                } catch (e: NumberParseException) {
                    Log.e(TAG, "Error formatting phone number, using placeholder", e)
                    getString(R.string.sms_verification_phone_default)
                }
            } else {
                identifier
            }

        // The dialog targets this fragment with REQUEST_CODE_ALERT_FRAG, so pressing OK continues
        // in onActivityResult.
        val dialog = AlertDialogFragment.Builder(requireContext()).title(R.string.forgot_password_dialog_reset_password)
            .message(getString(msgRes, shownIdentifier))
            .positiveButton(R.string.ok).target(this, REQUEST_CODE_ALERT_FRAG).build()

        dialog.show(parentFragmentManager, ALERT_FRAGMENT_TAG)
    }

    /**
     * A null body is treated as a network failure. It shows the network error dialog and tracks no
     * failure event.
     */
    private fun onRequestPasswordResetTokenFailure(response: RegistrationResponse?, identifierIsPhone: Boolean, identifier: String) {
        dialogHelper!!.dismissProgress()

        if (response == null) {
            dialogHelper!!.showNetworkError(false)
        } else {
            trackEvent(
                if (identifierIsPhone) Event.LOGIN_FORGOT_PASSWORD_PHONE_FAILED
                else Event.LOGIN_FORGOT_PASSWORD_EMAIL_FAILED
            )

            val errorList = response.errors
            // Only the last error in the list decides the outcome, because each pass overwrites
            // serverError. With codes [A, B], only B is mapped, and if B is unknown to fromCode
            // nothing is shown.
            if (errorList != null && errorList.size > 0) {
                var serverError: AuthServerError? = null
                for (error in errorList) {
                    serverError = AuthServerError.fromCode(error.code)
                }

                if (serverError != null) {
                    when (serverError.category) {
                        AuthServerError.Category.PHONE ->
                            setValidationError(getString(serverError.res), phoneEditText)
                        AuthServerError.Category.EMAIL ->
                            setValidationError(getString(serverError.res), emailEditText)
                        // An error that could concern either identifier goes on whichever field
                        // was actually submitted.
                        AuthServerError.Category.EMAIL_OR_PHONE ->
                            setValidationError(
                                getString(serverError.res),
                                if (identifierIsPhone) phoneEditText else emailEditText
                            )
                        else ->
                            //no-op
                            Unit
                    }
                }
            }

        }
    }

    /**
     * Keeps the first message on a field. Later messages for a field that already has an error are
     * only logged.
     */
    private fun setValidationError(message: String, editText: StickyTextInputLayout) {
        if (!editText.hasError()) {
            editText.error = message
        } else {
            Log.i(TAG, "Received multiple errors for same field (\"$message\")")
        }
    }

    /**
     * Called from every FieldTextWatcher. It enables the request button when at least one field
     * has text, even whitespace.
     */
    fun onAnyTextChanged() {
        requestCodeButton.isEnabled = phoneEditText.text.isNotEmpty() || emailEditText.text.isNotEmpty()
    }

    /**
     * Inner, so each watcher can reach this fragment's onAnyTextChanged after the base watcher has
     * handled the change.
     */
    private inner class FieldTextWatcher(editText: StickyTextInputLayout) : ClearErrorTextWatcher(editText) {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            onAnyTextChanged()
        }
    }

    companion object {
        private val TAG = ForgotPasswordFragment::class.java.simpleName

        private const val EXTRA_PHONE = "EXTRA_PHONE"
        private const val EXTRA_EMAIL = "EXTRA_EMAIL"
        private const val EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE"

        /**
         * Request codes live in separate channels. REQUEST_CODE_COUNTRY_CODE and
         * REQUEST_CODE_ALERT_FRAG are dispatched by onActivityResult, while the two API codes are
         * dispatched by syncData. This is why REQUEST_CODE_ALERT_FRAG and
         * REQUEST_CODE_API_FORGOT_PASSWORD_WITH_EMAIL can both be 1.
         */
        private const val REQUEST_CODE_COUNTRY_CODE = 9998
        /**
         * Used only when reading the device locale throws: code 1 with the US region.
         */
        private val DEFAULT_COUNTRY = Country(null, 1, Locale.US.country)
        private const val ALERT_FRAGMENT_TAG = "ALERT_FRAGMENT_TAG"
        private const val REQUEST_CODE_ALERT_FRAG = 1
        private const val REQUEST_CODE_API_FORGOT_PASSWORD_WITH_PHONE = 0
        private const val REQUEST_CODE_API_FORGOT_PASSWORD_WITH_EMAIL = 1

        /**
         * Takes no arguments; all state is built in onCreateView or restored from the saved
         * bundle.
         */
        fun newInstance(): ForgotPasswordFragment {
            return ForgotPasswordFragment()
        }
    }
}
