/*
 * Runs the sign-up screen: a phone, email and password form with legal agreement checkboxes that
 * registers an account and then signs the new user in. Tapping the sign-up button validates the
 * fields locally, shows a progress dialog and calls syncData(REQUEST_API_SIGN_UP);
 * RegistrationCallback reports back through onApiRegistrationSuccess or onApiRegistrationError. A
 * successful registration chains into syncData(REQUEST_API_LOGIN), whose result arrives in
 * onLoginSuccess or onLoginError. Terms and data-collection acceptance are stored on loginActivity
 * rather than here, and are read back into the checkboxes in onResume. tryEnableSignUpButton is
 * re-run after every text or acceptance change to gate the submit button.
 */
package io.moj.mobile.android.motion.ui.login

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.User
import io.moj.java.sdk.model.request.RegistrationRequest
import io.moj.java.sdk.model.response.RegistrationResponse
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.LoginCallback
import io.moj.mobile.android.motion.data.callback.RegistrationCallback
import io.moj.mobile.android.motion.data.model.AuthServerError
import io.moj.mobile.android.motion.service.auth.MojioAuthenticator
import io.moj.mobile.android.motion.util.SpanUtils
import io.moj.mobile.android.motion.util.extension.getBoolean
import io.moj.mobile.android.motion.util.weak
import io.moj.mobile.module.utility.android.encoding.AuthUtils
import io.moj.mobile.module.utility.android.io.network.RegistrationUtils
import io.moj.mobile.module.utility.android.mojio.UserUtils
import io.moj.mobile.module.utility.android.validation.PhoneUtils
import io.moj.mobile.module.utility.android.validation.ValidationUtils
import io.moj.mobile.module.utility.android.view.ViewUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.util.accessibilityEnabled
import io.moj.motion.base.util.setupBackNavigationForAccessibility
import io.moj.motion.base.widget.StickyTextInputLayout
import io.moj.motion.libraries.zendeskIntegration.ZendeskIntegration
import io.moj.motion.util.providers.KeysProvider
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

/**
 * Open so a subclass can swap the layout, title and button rules, or add its own views through
 * brandedCreateView. It implements both API listener interfaces so the registration and login
 * callbacks route their results back to this fragment.
 */
open class SignUpFragment : LoginFormFragment(), View.OnClickListener, RegistrationCallback.Listener, LoginCallback.Listener {
    companion object {
        private val TAG = SignUpFragment::class.java.simpleName
        /**
         * syncData uses these codes to pick which call to make, and onRetryRequest uses them to
         * filter retries. The login code is one more than sign-up, so it is 1.
         */
        const val REQUEST_API_SIGN_UP = 0
        const val REQUEST_API_LOGIN = REQUEST_API_SIGN_UP + 1
    }

    /**
     * Assigned in createView. onResume, setupLegalCheckbox and setupDCU all read it, so none of
     * them may run before createView.
     */
    protected lateinit var root: View
    protected lateinit var toolbar: Toolbar

    /**
     * dataUsageCheckbox is only assigned by setupDCU when the flavour supports data collection.
     * Otherwise it stays null, and the DCU branch in onClick never runs.
     */
    protected var termsCheckbox: CheckBox? = null
    protected var dataUsageCheckbox: CheckBox? = null
    protected var signUpButton: Button? = null

    /**
     * Built once with the fragment and reused by the span setup. Each listener holds the fragment
     * only weakly; see the nested classes.
     */
    private val onTosClickListener = OnTosClickListener(this)
    private val onDCUClickListener = OnDCUClickListener(this)
    private val onPrivacyPolicyClickListener = OnPrivacyPolicyClickListener(this)

    open fun getFragmentLayout() = R.layout.fragment_sign_up

    protected open fun getScreenTitle(): String = getString(R.string.sign_up_header_create_an_account)

    /**
     * termsCheckbox is looked up before setupLegalCheckbox because that method writes its content
     * description. brandedCreateView runs last so a subclass sees every view already wired. The
     * inflater!! throws if the framework passes a null inflater.
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater!!.inflate(this.getFragmentLayout(), container, false)

        // Setup header
        toolbar = root.findViewById(io.moj.motion.data.R.id.toolbar)
        setupBackNavigationForAccessibility(toolbar, R.attr.bodyTextOneColor)
        // The navigation button's click lands in onClick. Unless its id matches one of the three
        // handled ids, it falls to the else branch and goes back through loginActivity.
        toolbar.setNavigationOnClickListener(this)
        activity?.title = getScreenTitle()
        toolbar.title = getScreenTitle()

        // Setup terms checkbox
        termsCheckbox = root.findViewById(R.id.check_tos)
        termsCheckbox?.setOnClickListener(this)
        setupLegalCheckbox()

        setupDCU()

        // Setup btn sign up
        signUpButton = root.findViewById(R.id.btn_sign_up)
        signUpButton?.setOnClickListener(this)

        brandedCreateView(inflater, container, savedInstanceState)

        return root
    }

    open fun brandedCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?) {}

    /**
     * The soft keyboard is opened on the phone field only when accessibility services are off.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Show keyboard
        phoneEditText?.editText?.let { editText ->
            context?.let {
                if (!accessibilityEnabled(it)) {
                    ViewUtils.showSoftKeyboard(editText)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ViewCompat.requestApplyInsets(root)

        // Acceptance may change on screens run by the activity (terms, data collection), so both
        // checkboxes are re-synced on every resume and the button state is recomputed.
        termsCheckbox?.isChecked = loginActivity?.isTermsAccepted() ?: false
        dataUsageCheckbox?.isChecked = loginActivity?.isDCUAccepted() ?: false
        tryEnableSignUpButton()
    }

    override fun onBackPressed(): Boolean {
        // Clears only the data-collection acceptance on back, so it must be given again on a later
        // visit; terms acceptance is left as it is.
        loginActivity?.setDCUAccepted(false)
        return super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_sign_up -> {
                trackEvent(Event.LOGIN_SIGN_UP_SUBMIT_TAPPED)

                // Phone and email are trimmed but the password is not, so leading or trailing
                // spaces stay part of the password.
                val s_phone = phoneEditText?.text.toString().trim()
                val s_email = emailEditText?.text.toString().trim()
                val s_password = passwordEditText?.text.toString()

                context?.let { ctx ->
                    // Validate fields
                    phoneEditText?.error = ValidationUtils.validatePhoneNumber(ctx, "${phoneEditText?.countryCode}$s_phone")
                    emailEditText?.error = ValidationUtils.validateEmail(ctx, s_email)
                    passwordEditText?.error = ValidationUtils.validatePassword(ctx, s_password)

                    // All three validators run before this check, so every invalid field shows its
                    // own error at once rather than one at a time.
                    if (!phoneEditText?.hasError()!! && !emailEditText?.hasError()!! && !passwordEditText?.hasError()!!) {
                        dialogHelper?.showProgress(R.string.sign_up_dialog_registering_message)
                        // The progress dialog stays up until the registration error handler or a
                        // login result dismisses it.
                        syncData(REQUEST_API_SIGN_UP)
                    }
                }
            }

            R.id.check_tos -> {
                // Checking the box records acceptance directly only in quick-accept mode.
                // Otherwise the activity's terms flow decides, and the box's visible state is
                // corrected from isTermsAccepted in onResume.
                if (termsCheckbox?.isChecked == true) {
                    if (get<FlavourManager>().isTermsOfServiceQuickAcceptMode()) {
                        loginActivity?.setTermsAccepted(true)
                        tryEnableSignUpButton()
                    } else {
                        loginActivity?.onTosRequired()
                    }
                } else {
                    loginActivity?.setTermsAccepted(false)
                    tryEnableSignUpButton()
                }
            }

            R.id.check_dcu -> {
                // Checking the data-collection box opens the data-collection screen instead of
                // recording acceptance. Unchecking it clears acceptance right away.
                if (dataUsageCheckbox != null && dataUsageCheckbox!!.isChecked) {
                    launchDCUScreen()
                } else {
                    loginActivity?.setDCUAccepted(false)
                    tryEnableSignUpButton()
                }
            }

            else -> loginActivity?.onBackPressed()
        }
    }

    private fun launchDCUScreen() {
        loginActivity?.onDataCollectionClicked()
    }

    /**
     * The fields are read again here instead of reusing the values from onClick, so the login step
     * uses whatever text is in the form when registration succeeds.
     */
    override fun syncData(requestCode: Int) {
        val s_phone = phoneEditText?.text.toString().trim()
        val s_email = emailEditText?.text.toString().trim()
        val s_password = passwordEditText?.text.toString()

        when (requestCode) {
            // Registration is authorised with Basic authentication built from the client id and
            // secret, not with user credentials.
            REQUEST_API_SIGN_UP -> {
                // Format phone as expected by server data contract
                val phone = PhoneUtils.formatServer("${phoneEditText?.countryCode}$s_phone")

                // Encode ClientId + Secret as expected by server (Basic Auth)
                val id = getKoin().get<KeysProvider>().getMojioClientId()
                val secret = getKoin().get<KeysProvider>().getMojioClientSecret()
                val authToken = AuthUtils.encodeForBasicAuthentication(id, secret)

                // Build up the request body
                val request = RegistrationRequest.Builder()
                    .email(s_email)
                    .password(s_password)
                    .phone(phone)
                    .build()

                // RegistrationCallback delivers its outcome to onApiRegistrationSuccess or
                // onApiRegistrationError on this fragment.
                getKoin().get<MojioClient>().auth()?.register(authToken, request)
                    ?.enqueue(RegistrationCallback(this, REQUEST_API_SIGN_UP, true, Event.LOGIN_SIGN_UP_ERROR_TIMEOUT))
            }

            // The phoneEditText!! throws if the phone field is absent. The login request itself
            // sends only email and password; the formatted phone and the email are handed to
            // LoginCallback alongside it.
            REQUEST_API_LOGIN -> {
                // Get the login request params
                val phone = PhoneUtils.formatServer("${phoneEditText!!.countryCode}$s_phone")
                val email = emailEditText?.text.toString().trim()
                val password = passwordEditText?.text.toString()

                // Trigger the API call to the login endpoint
                getKoin().get<MojioClient>().login(email, password)?.enqueue(
                    DataPersistingCallback.wrap(
                        requireContext(),
                        LoginCallback(
                            this, phone, email, REQUEST_API_LOGIN, true, Event.LOGIN_SIGN_IN_EMAIL_ERROR_TIMEOUT
                        )
                    )
                )
            }
        }
    }

    /**
     * If the set contains the sign-up code, nothing is passed on, including a login code in the
     * same set. For example {0, 1} is dropped, while {1} reaches the superclass.
     */
    override fun onRetryRequest(requestCodes: HashSet<Int>) {
        // Sign up requests are not retried from this screen
        if (!requestCodes.contains(REQUEST_API_SIGN_UP)) {
            super.onRetryRequest(requestCodes)
        }
    }

    /**
     * The progress dialog is left showing on purpose, because the login that follows uses it and
     * dismisses it when it finishes.
     */
    override fun onApiRegistrationSuccess() {
        trackEvent(Event.LOGIN_SIGN_UP_SUCCESS)
        syncData(REQUEST_API_LOGIN)
    }

    /**
     * Errors are scanned in order, and the first code that maps to an email, phone or password
     * category sets that field's error and ends the method. Unknown codes and other categories are
     * skipped. If nothing matches, a generic failure dialog is shown, but only while the fragment
     * is resumed.
     */
    override fun onApiRegistrationError(call: Call<RegistrationResponse>?, response: Response<RegistrationResponse>?) {
        dialogHelper?.dismissProgress()

        // Try to parse the error so we can provide the user useful feedback
        val responseBody = RegistrationUtils.buildResponse(response)
        if (responseBody?.getErrors()?.isNotEmpty() == true) {
            for (error in responseBody.getErrors()) {
                val authServerError = AuthServerError.fromCode(error.code)
                if (authServerError != null) {
                    when (authServerError.category) {
                        AuthServerError.Category.EMAIL -> {
                            trackEvent(
                                if (authServerError == AuthServerError.EMAIL_EXISTS) Event.LOGIN_SIGN_UP_ERROR_EMAIL_ALREADY_USED
                                else Event.LOGIN_SIGN_UP_ERROR_INVALID_EMAIL
                            )
                            // The isAdded check guards getString, which needs the fragment to be
                            // attached. The tracked event is still sent when the fragment is
                            // detached.
                            if (isAdded()) setValidationError(getString(authServerError.res), emailEditText!!)
                        }
                        AuthServerError.Category.PHONE -> {
                            trackEvent(
                                if (authServerError == AuthServerError.PHONE_NUMBER_EXISTS) Event.LOGIN_SIGN_UP_ERROR_PHONE_ALREADY_USED
                                else Event.LOGIN_SIGN_UP_ERROR_INVALID_PHONE
                            )
                            if (isAdded()) setValidationError(getString(authServerError.res), phoneEditText!!)
                        }
                        AuthServerError.Category.PASSWORD -> {
                            trackEvent(Event.LOGIN_SIGN_UP_ERROR_INVALID_PASSWORD)
                            if (isAdded()) setValidationError(getString(authServerError.res), passwordEditText!!)
                        }
                        else -> continue
                    }
                    // Ends after the first matched field error, so the generic dialog is not also
                    // shown.
                    return // Just handle the first field error
                }
            }
        }

        // Default error handling, if nothing matches above
        if (isResumed()) dialogHelper?.showErrorMessageDialog(
            R.string.dialog_network_error_title,
            getString(R.string.reg_error_create_account_fail),
            true
        )
    }

    /**
     * user!! assumes LoginCallback passes a non-null user. The sign-up email is copied onto the
     * user if it has none, and that user is then stored with the phone number before analytics and
     * support logins run.
     */
    override fun onLoginSuccess(user: User?, phoneNumber: String?, email: String?) {
        this.dialogHelper?.dismissProgress()
        UserUtils.setMailIfEmpty(user!!, email)
        get<MojioAuthenticator>().setUser(user, phoneNumber)
        Event.login(requireContext(), user)
        ZendeskIntegration.login(
            user.getId(),
            user.getFirstName(),
            user.getLastName(),
            user.getEmails().firstOrNull()?.address
        )
        loginActivity?.onSuccess(true)
    }

    override fun onLoginError(call: Call<User>?, response: Response<User>?) {
        this.dialogHelper?.dismissProgress()
        loginActivity?.onSuccess(true)
    }

    /**
     * Every text edit re-evaluates the button, so it enables as soon as the last required field
     * gets its first character.
     */
    override fun onAnyTextChanged() {
        tryEnableSignUpButton()
    }

    override fun isSubmitButtonEnabled(): Boolean {
        return signUpButton?.isEnabled ?: false
    }

    /**
     * Goes through performClick so that a keyboard submit takes the same validation path as
     * tapping the button.
     */
    override fun submit() {
        signUpButton?.performClick()
    }

    override fun onCountryCodeClicked() {
        trackEvent(Event.LOGIN_SIGN_UP_COUNTRY_CODE_SELECTOR_TAPPED)
    }

    override fun onPhoneEditTextClicked() {
        trackEvent(Event.LOGIN_SIGN_UP_PHONE_TAPPED)
    }

    override fun onEmailEditTextClicked() {
        trackEvent(Event.LOGIN_SIGN_UP_EMAIL_TAPPED)
    }

    override fun onPasswordEditTextClicked() {
        trackEvent(Event.LOGIN_SIGN_UP_PASSWORD_TAPPED)
    }

    override fun onShowPasswordClicked() {
        trackEvent(Event.LOGIN_SIGN_UP_PASSWORD_SHOW_TAPPED)
    }

    override fun onHidePasswordClicked() {
        trackEvent(Event.LOGIN_SIGN_UP_PASSWORD_HIDE_TAPPED)
    }

    override fun getBackTappedEvent(): Event {
        return Event.LOGIN_SIGN_UP_BACK_TAPPED
    }

    /**
     * The parent is held through the weak delegate so that the span inside the TextView does not
     * keep the fragment alive. If the fragment has been collected, the click is ignored.
     */
    class OnTosClickListener(parent: SignUpFragment) : View.OnClickListener {
        private val parentWeak: SignUpFragment? by weak(parent)

        override fun onClick(v: View?) {
            parentWeak?.let { parent ->
                parent.trackEvent(Event.LOGIN_SIGN_UP_TERMS_OF_SERVICE_TAPPED)
                parent.loginActivity?.onTosRequired()
            }
        }
    }

    class OnDCUClickListener(parent: SignUpFragment) : View.OnClickListener {
        private val parentWeak: SignUpFragment? by weak(parent)

        override fun onClick(v: View?) {
            parentWeak?.let { parent ->
                parent.launchDCUScreen()
            }
        }
    }

    /**
     * Opens the privacy URL taken from a string resource, through the activity, and only while the
     * fragment has a context.
     */
    class OnPrivacyPolicyClickListener(parent: SignUpFragment) : View.OnClickListener {
        private val parentWeak: SignUpFragment? by weak(parent)

        override fun onClick(v: View?) {
            parentWeak?.apply {
                trackEvent(Event.LOGIN_SIGN_UP_TERMS_OF_SERVICE_TAPPED)
                context?.let {
                    loginActivity?.openPrivacyPolicy(it.getString(R.string.sign_up_privacy_url))
                }
            }
        }
    }

    /**
     * A boolean resource chooses between a single-link agreement and a two-link one. SpanUtils
     * turns the matching link text in the formatted string into a clickable span bound to its
     * listener. LinkMovementMethod is needed for those spans to receive taps. The same text
     * becomes the checkbox's content description so screen readers announce it.
     */
    private fun setupLegalCheckbox() {
        val view = root.findViewById<TextView>(R.id.txt_tos)
        context?.let { context ->
            val spannableString = if (!context.getBoolean(R.bool.sign_up_use_multiple_links_agreement)) SpanUtils
                .getLinkableText(
                    context,
                    getString(
                        R.string.sign_up_legal_check_tos,
                        getString(R.string.app_legal_company_name),
                        getString(R.string.sign_up_legal_check_tos_linked)
                    ), getString(R.string.sign_up_legal_check_tos_linked), onTosClickListener
                ) else {
                // agreement text which contains more than 1 hyperlink in the checkbox text
                val linkedList = arrayOf(
                    context.resources.getString(R.string.sign_up_legal_check_tos_linked),
                    context.resources.getString(R.string.sign_up_legal_check_privacy_policy_linked)
                )
                // The link texts and the listeners are matched by position: index 0 is Terms of
                // Service with onTosClickListener, and index 1 is Privacy Policy with
                // onPrivacyPolicyClickListener.
                SpanUtils.getLinkableText(
                    context,
                    getString(
                        R.string.sign_up_legal_check_tos_multiple_links,
                        getString(R.string.app_legal_company_name),
                        getString(R.string.app_legal_company_name_for_privacy_policy),
                        linkedList[0], // Terms of Service
                        linkedList[1] // Privacy Policy
                    ), linkedList, arrayOf(
                        onTosClickListener,
                        onPrivacyPolicyClickListener
                    )
                )
            }
            termsCheckbox?.setContentDescription(spannableString)
            view.text = spannableString
            view.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun setupDCU() {
        // The data-collection row is shown and wired only when the flavour supports it. Otherwise
        // the container keeps its layout visibility, and tryEnableSignUpButton skips the
        // data-collection check.
        if (get<FlavourManager>().isDataCollectionAndUseSupporting()) {
            val containerDataCollectionAndUse = root.findViewById<LinearLayout>(R.id.container_data_collection_and_use)
            containerDataCollectionAndUse?.let { container ->
                container.visibility = View.VISIBLE
                val linkedString = SpanUtils.getLinkableText(
                    container.context,
                    getString(
                        R.string.sign_up_legal_check_dcu,
                        getString(R.string.sign_up_legal_check_dcu_hyperlink),
                        getString(R.string.app_legal_company_name_for_use_policy)
                    ),
                    getString(R.string.sign_up_legal_check_dcu_hyperlink),
                    onDCUClickListener
                )
                container.findViewById<TextView>(R.id.txt_dcu)?.apply {
                    text = linkedString
                    movementMethod = LinkMovementMethod.getInstance()
                }
                // The apply block returns the checkbox itself, so the field is null if the view is
                // missing.
                dataUsageCheckbox = container.findViewById<CheckBox>(R.id.check_dcu)?.apply {
                    setOnClickListener(this@SignUpFragment)
                    contentDescription = linkedString
                }
            }
        }
    }

    /**
     * Keeps the first error message set on a field and logs any later one for the same field
     * instead of overwriting it.
     */
    protected fun setValidationError(message: String, editText: StickyTextInputLayout) {
        if (!editText.hasError()) {
            editText.error = message
        } else {
            Log.i(TAG, "Received multiple errors for same field (\"$message\")")
        }
    }

    /**
     * The button is enabled only when all three fields are non-empty, terms are accepted and, if
     * data collection is supported, data collection is accepted. A missing field view or activity
     * counts as false. For example, all fields filled and terms accepted but data collection
     * supported and not yet accepted leaves the button disabled.
     */
    open fun tryEnableSignUpButton() {
        signUpButton?.let { button ->
            button.isEnabled =
                phoneEditText?.text?.let { it.length > 0 } == true &&
                        emailEditText?.text?.let { it.length > 0 } == true &&
                        passwordEditText?.text?.let { it.length > 0 } == true &&
                        loginActivity?.isTermsAccepted() == true &&
                        if (get<FlavourManager>().isDataCollectionAndUseSupporting()) {
                            loginActivity?.isDCUAccepted() == true
                        } else true
        }
    }
}
