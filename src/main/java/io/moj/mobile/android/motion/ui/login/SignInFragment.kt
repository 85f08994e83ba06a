/*
 * Presents a sign-in form that takes either a phone number with a country code or an
 * email/username, plus a password, checks the inputs locally and sends a login request through
 * MojioClient. Tapping sign in validates every field, stores the credentials in fields, shows a
 * progress dialog and calls syncData, whose LoginCallback answers through onLoginSuccess or
 * onLoginError. The active mode is read from the phone field's visibility. The toggle link plays a
 * circular reveal animation, and its end listener flips that visibility, clears the password and
 * rewrites the link. A canceled result for the login request code sets a flag, so a later success
 * only dismisses the progress dialog.
 */
package io.moj.mobile.android.motion.ui.login

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.User
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.LoginCallback
import io.moj.mobile.android.motion.data.model.IdentityError
import io.moj.mobile.android.motion.service.auth.MojioAuthenticator
import io.moj.mobile.android.motion.util.SpanUtils
import io.moj.mobile.android.motion.util.weak
import io.moj.mobile.module.utility.android.mojio.UserUtils
import io.moj.mobile.module.utility.android.validation.PhoneUtils
import io.moj.mobile.module.utility.android.validation.ValidationUtils
import io.moj.mobile.module.utility.android.view.ViewUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.model.ModelStateError
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.accessibilityEnabled
import io.moj.motion.base.util.setupBackNavigationForAccessibility
import io.moj.motion.libraries.zendeskIntegration.ZendeskIntegration

import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.HashSet
import java.util.regex.Pattern

import org.koin.android.ext.android.get

import retrofit2.Call
import retrofit2.Response

/**
 * Sign in screen supporting email and phone login.
 */
class SignInFragment : LoginFormFragment(), View.OnClickListener, LoginCallback.Listener {

    /**
     * Assigned in createView and read later by onResume, toggleLoginMethod and
     * CircularRevealListener, so none of these may run before the view is created.
     */
    private lateinit var root: View
    private var loginButton: Button? = null
    private var toggleTextView: TextView? = null
    /**
     * Built when the fragment is constructed and attached to the toggle text in createView; it
     * forwards clicks to toggleLoginMethod.
     */
    private val loginTypeSwitcherListener = LoginTypeSwitcher(parent = this)
    /**
     * Set only when the login request code returns RESULT_CANCELED, and reset by login() at the
     * start of each attempt; while true, onLoginSuccess skips storing the user.
     */
    private var isLoginCanceled = false
    /**
     * The last submitted credentials, stored by login() so syncData builds the request from them
     * instead of from the current field contents; in phone mode this holds the server-formatted
     * number.
     */
    private var loginPhoneNumber: String? = null
    private var loginEmail: String? = null
    private var loginPassword: String? = null

    /**
     * No separate mode flag exists: phone mode means the phone field is visible, and a null field
     * counts as email mode.
     */
    private val isPhoneLogin: Boolean
        get() = phoneEditText?.visibility == View.VISIBLE

    override fun getScreenSuffix(): String = if (isPhoneLogin) "Phone" else "Email"

    override fun getBackTappedEvent(): Event? = if (isPhoneLogin) Event.LOGIN_SIGN_IN_PHONE_BACK_TAPPED else Event.LOGIN_SIGN_IN_EMAIL_BACK_TAPPED

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        root = inflater!!.inflate(R.layout.fragment_sign_in, container, false)

        val toolbar = root.findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)

        // Setup back navigation for accessibility (Supporting VoiceOver focus)
        toolbar.setupBackNavigationForAccessibility(R.attr.bodyTextOneColor)

        // Back navigation
        toolbar.setNavigationOnClickListener(this)

        // Header title
        val baseActivity = activity
        if (baseActivity != null) {
            baseActivity.setTitle(R.string.sign_in_header)
        }
        toolbar.setTitle(R.string.sign_in_header)

        // Login button
        loginButton = root.findViewById(R.id.btn_sign_in)
        loginButton!!.setOnClickListener(this)

        // Forgot password
        root.findViewById<View>(R.id.txt_forgot_password).setOnClickListener(this)

        // Login type toggle text
        toggleTextView = root.findViewById(R.id.txt_toggle)
        toggleTextView!!.setOnClickListener(loginTypeSwitcherListener)

        // Permanent sign in warning
        val res = context?.resources

        // The warning shows only when a context and resources exist and the boolean resource is
        // true; otherwise it is removed from layout.
        root.findViewById<View>(R.id.txt_permanent_sign_in_warning).visibility =
            if (context == null || res == null || !res.getBoolean(R.bool.sign_in_show_permanent_warning))
                View.GONE
            else
                View.VISIBLE

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize toggle text
        setupToggleText()

        // Show keyboard on the phone number field unless accessibility is enabled
        if (context != null && !accessibilityEnabled(context!!))
            // Skipped when there is no context or accessibility is enabled; the keyboard always
            // targets the phone field's edit text.
            ViewUtils.showSoftKeyboard(phoneEditText!!.editText!!)
    }

    override fun onResume() {
        super.onResume()

        // Re-dispatch window insets to the root view
        ViewCompat.requestApplyInsets(root)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // With no context (fragment detached) a tap on sign in does nothing, and no event is
            // tracked.
            R.id.btn_sign_in -> if (context != null) {
                // Event
                trackEvent(if (isPhoneLogin) Event.LOGIN_SIGN_IN_PHONE_SIGN_IN_TAPPED else Event.LOGIN_SIGN_IN_EMAIL_SIGN_IN_TAPPED)

                // Username and password
                val password = passwordEditText!!.text.toString()
                // Holds the server-formatted phone number in phone mode and the trimmed
                // email/username in email mode; login() later puts it into exactly one of its two
                // slots.
                var email: String? = null // either email or phone number
                var hasError = false

                // Validate password
                passwordEditText!!.error = ValidationUtils.validatePassword(requireContext(), password)
                // The non-short-circuit `or` keeps every field's check running, so each invalid
                // field shows its own error even when an earlier one already failed.
                hasError = hasError or passwordEditText!!.hasError()

                // Validate login via phone or email
                if (isPhoneLogin) {
                    // The predicate trims every leading and trailing character at or below a
                    // space, which covers control characters as well as blanks.
                    val phone = phoneEditText!!.text.toString().trim { it <= ' ' }
                    // The country code is joined to the trimmed number before server formatting,
                    // while the validation on the next line checks only the local number.
                    email = PhoneUtils.formatServer(phoneEditText!!.countryCode.toString() + phone)
                    phoneEditText!!.error = ValidationUtils.validatePhoneNumber(requireContext(), phone)
                    hasError = hasError or phoneEditText!!.hasError()
                } else {
                    // Validate Mojio ID (either email or username)
                    email = emailEditText!!.text.toString().trim { it <= ' ' }
                    emailEditText!!.error = ValidationUtils.validateSignInInput(requireContext(), email)
                    hasError = hasError or emailEditText!!.hasError()
                }

                // Make request if there is no error
                if (!hasError)
                    // Reached only when password and identifier both passed; the shared value goes
                    // to loginPhoneNumber in phone mode and to email otherwise.
                    login(loginPhoneNumber = if (isPhoneLogin) email else null, email = if (isPhoneLogin) null else email, password = password)
            }

            R.id.txt_forgot_password -> {
                // Event
                trackEvent(if (isPhoneLogin) Event.LOGIN_SIGN_IN_PHONE_FORGOT_PASSWORD_TAPPED else Event.LOGIN_SIGN_IN_EMAIL_FORGOT_PASSWORD_TAPPED)

                // Hide keyboard then show forgot password screen
                ViewUtils.closeSoftKeyboard(phoneEditText!!.editText!!)
                // The keyboard is closed through the phone field's edit text in either mode before
                // the activity opens the forgot-password screen.
                loginActivity!!.onStartForgotPassword()
            }

            else -> if (baseActivity != null)
                // The fallback branch also covers the toolbar navigation click, because the
                // toolbar's listener is this fragment.
                baseActivity!!.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only a cancel is acted on for the login code; other results for that code are
            // dropped and not passed to super.
            REQUEST_API_LOGIN -> if (resultCode == Activity.RESULT_CANCELED) {
                // Mark login canceled
                isLoginCanceled = true

                Log.d(TAG, "Login canceled")
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun syncData(requestCode: Int) {
        when (requestCode) {
            // Uses the stored phone number or email by current mode; the timeout event is likewise
            // chosen by mode.
            REQUEST_API_LOGIN -> get<MojioClient>().login(if (this.isPhoneLogin) loginPhoneNumber else loginEmail, loginPassword)
                .enqueue(
                    DataPersistingCallback.wrap(requireContext(), LoginCallback(
                            listener = this, loginPhoneNumber = loginPhoneNumber, loginEmail = loginEmail, requestCode = REQUEST_API_LOGIN, isEmailLogin = true,
                            timeoutEvent = if (this.isPhoneLogin) Event.LOGIN_SIGN_IN_PHONE_ERROR_TIMEOUT else Event.LOGIN_SIGN_IN_EMAIL_ERROR_TIMEOUT
                        )
                    )
                )
        }
    }

    public override fun onRetryRequest(requestCodes: HashSet<Int>) {
        // When the set contains the login code, the base handling is skipped for the whole set, so
        // no code in it is passed to super.
        if (!requestCodes.contains(REQUEST_API_LOGIN))
            super.onRetryRequest(requestCodes)
    }

    override fun onLoginSuccess(user: User?, phoneNumber: String?, email: String?) {
        // The cancel flag takes priority: the dialog is dismissed and nothing is stored or
        // tracked. A null user with no cancel falls through both branches and does nothing.
        if (isLoginCanceled)
            // Hide progress dialog
            dialogHelper?.dismissProgress()

        else if (user != null) {
            // Set email value
            UserUtils.setMailIfEmpty(user, email)

            // The user is stored first; analytics, the Zendesk login and the activity notification
            // all follow in this order.
            get<MojioAuthenticator>().setUser(user, phoneNumber)

            // Event
            if (context != null) Event.login(context!!, user)

            // Passes the first email address, or null when the user has none.
            ZendeskIntegration.login(user.id, user.firstName, user.lastName, user.emails.firstOrNull()?.address)

            // Success
            onAuthenticationSuccess()
        }
    }

    override fun onLoginError(call: Call<User>?, response: Response<User>?) {
        // Hide progress dialog
        dialogHelper?.dismissProgress()

        // Error message
        var error = if (response != null)
            // A 403 maps to the fixed invalid-credentials text and any other response is parsed
            // from its body. With no response, the raw request text is shown only when the debug
            // preference is on and a call exists.
            if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) getString(R.string.reg_error_invalid_credentials) else extractIdentityError(response)
        else
            if (context != null && Preference.SHOW_DEBUG_INFO.getBooleanValue(context!!, false) && call != null) call.request()?.toString() else null
        // Any unresolved case falls back to the common sign-in error; this stays null only if the
        // fragment has no activity.
        error = if (error != null) error else activity?.getString(R.string.sign_in_error_common)

        // Display the error on the input boxes
        if (isPhoneLogin) {
            trackEvent(Event.LOGIN_SIGN_IN_PHONE_ERROR_PHONE_INVALID)
            // The message goes on the identifier field of the active mode, and the tracked event
            // differs by mode.
            phoneEditText!!.error = error
        } else {
            trackEvent(Event.LOGIN_SIGN_IN_EMAIL_ERROR_PASSWORD_INVALID)
            emailEditText!!.error = error
        }

        // The password field's error is a boolean, so it is only marked as wrong and gets no
        // message; onAnyTextChanged clears all of these marks on the next edit.
        passwordEditText!!.error = true
    }

    /**
     * Parses the error body as IdentityError and maps its errorDescription through ModelStateError
     * to a string resource. Returns null when the description is missing or unmapped, and on IO or
     * JSON syntax failures.
     */
    private fun extractIdentityError(response: Response<User>): String? {
        try {
            // Parse identity error
            val error = get<Gson>().fromJson(response.errorBody()!!.string(), IdentityError::class.java)
            val message = error?.errorDescription

            // Extract error message
            var errorMessage: String? = null
            if (message != null) {
                val modelStateError = ModelStateError.fromError(message)
                val time = getAccountLockedTimeMinutes(message)

                if (modelStateError != null)
                    // If the description holds exactly one number, for example "locked for 15
                    // minutes", the resource is formatted with 15; otherwise it is used
                    // unformatted.
                    errorMessage = if (time != -1) getString(modelStateError.resId, time) else getString(modelStateError.resId)
            }

            return errorMessage
        } catch (e: IOException) {
        } catch (e: JsonSyntaxException) {
        }

        return null
    }

    /**
     * Collects every run of digits in the message and returns a value only when exactly one run
     * exists. "try again in 5 or 10 minutes" yields two runs and returns -1, and a message without
     * digits also returns -1.
     */
    private fun getAccountLockedTimeMinutes(errorMessage: String?): Int {
        if (errorMessage != null) {
            val matcher = Pattern.compile("\\d+").matcher(errorMessage)
            val ints = ArrayList<Int>()

            while (matcher.find())
                ints.add(Integer.valueOf(matcher.group()))

            if (ints.size == 1)
                return ints[0]
        }

        return -1
    }

    class LoginTypeSwitcher(parent: SignInFragment) : View.OnClickListener {
        private val parentWeak: SignInFragment? by weak(value = parent)

        override fun onClick(v: View?) {
            // Does nothing when the weakly held fragment is gone.
            if (parentWeak != null)
                parentWeak!!.toggleLoginMethod()
        }
    }

    /**
     * Loads the fade-out animation at construction from parent.context, so it must be created
     * while the fragment is attached; the fragment is held only through a WeakReference.
     */
    private class CircularRevealListener(parent: SignInFragment) : Animator.AnimatorListener {
        private val parentRef = WeakReference(parent)
        private val fadeAnimation: Animation = AnimationUtils.loadAnimation(parent.context, R.anim.fade_out)

        /**
         * Looked up again on each access, so it turns null once the fragment is collected.
         */
        private val revealView: View?
            get() {
                val parent = parentRef.get()
                return if (parent == null) null else parent.root.findViewById(R.id.reveal)
            }

        override fun onAnimationStart(animation: Animator) {
            val revealView = revealView
            if (revealView != null)
                // The overlay becomes visible as soon as the reveal starts, so it covers the form
                // while the mode changes underneath.
                revealView.visibility = View.VISIBLE
        }

        /**
         * Once the circle is fully grown the mode is flipped while hidden, and the overlay then
         * fades out and is set to GONE when the fade ends.
         */
        override fun onAnimationEnd(animation: Animator) {
            // Sanity check
            val parent = parentRef.get() ?: return
            val revealView = revealView

            // Toggle
            parent.switchLogin(!parent.isPhoneLogin)

            // Hide reveal animation view
            fadeAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    val revealView = this@CircularRevealListener.revealView
                    if (revealView != null)
                        revealView.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })


            revealView!!.startAnimation(fadeAnimation)
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    override fun onAnyTextChanged() {
        // Only the active identifier field counts; text left in the hidden field does not enable
        // the button.
        val hasLogin = if (isPhoneLogin) phoneEditText!!.text.length > 0 else emailEditText!!.text.length > 0
        val hasPassword = passwordEditText!!.text.length > 0

        // Update login button
        loginButton!!.isEnabled = hasLogin && hasPassword

        // Remove error
        phoneEditText!!.error = null
        emailEditText!!.error = null
        passwordEditText!!.error = false
    }

    /**
     * Reflects the state set by onAnyTextChanged.
     */
    override fun isSubmitButtonEnabled(): Boolean = loginButton!!.isEnabled

    override fun submit() {
        // Routes through the button click so keyboard submission goes through the same validation
        // in onClick.
        loginButton!!.performClick()
    }

    override fun onCountryCodeClicked() {
        // In email mode null is passed instead of an event.
        trackEvent(if (isPhoneLogin) Event.LOGIN_SIGN_IN_PHONE_COUNTRY_CODE_SELECTOR_TAPPED else null)
    }

    override fun onPhoneEditTextClicked() {
        trackEvent(if (isPhoneLogin) Event.LOGIN_SIGN_IN_PHONE_PHONE_TAPPED else null)
    }

    override fun onEmailEditTextClicked() {
        trackEvent(if (isPhoneLogin) null else Event.LOGIN_SIGN_IN_EMAIL_EMAIL_TAPPED)
    }

    override fun onPasswordEditTextClicked() {
        trackEvent(if (isPhoneLogin) Event.LOGIN_SIGN_IN_PHONE_PASSWORD_TAPPED else Event.LOGIN_SIGN_IN_EMAIL_PASSWORD_TAPPED)
    }

    override fun onShowPasswordClicked() {
        trackEvent(if (isPhoneLogin) Event.LOGIN_SIGN_IN_PHONE_PASSWORD_SHOW_TAPPED else Event.LOGIN_SIGN_IN_EMAIL_PASSWORD_SHOW_TAPPED)
    }

    override fun onHidePasswordClicked() {
        trackEvent(if (isPhoneLogin) Event.LOGIN_SIGN_IN_PHONE_PASSWORD_HIDE_TAPPED else Event.LOGIN_SIGN_IN_EMAIL_PASSWORD_HIDE_TAPPED)
    }

    private fun onAuthenticationSuccess() {
        trackEvent(if (isPhoneLogin) Event.LOGIN_SIGN_IN_PHONE_SUCCESS else Event.LOGIN_SIGN_IN_EMAIL_SUCCESS)

        // Notify login activity
        if (loginActivity != null)
            loginActivity!!.onSuccess(false)
    }

    /**
     * The parameter is the target mode, so the event names the tap from the old mode: switching to
     * phone tracks the email screen's phone tap.
     */
    private fun switchLogin(isPhoneLogin: Boolean) {
        trackEvent(if (isPhoneLogin) Event.LOGIN_SIGN_IN_EMAIL_SIGN_IN_PHONE_TAPPED else Event.LOGIN_SIGN_IN_PHONE_SIGN_IN_EMAIL_TAPPED)

        // Toggle login methods
        phoneEditText!!.visibility = if (isPhoneLogin) View.VISIBLE else View.GONE
        emailEditText!!.visibility = if (isPhoneLogin) View.GONE else View.VISIBLE

        // Clear password so the user has to retype it
        passwordEditText!!.text = null

        // Focus on correct input box
        val view = if (isPhoneLogin) phoneEditText else emailEditText
        // Focus moves to whichever field has just been made visible.
        view!!.requestEditTextFocus()

        // Update toggle text
        setupToggleText()
    }

    private fun setupToggleText() {
        // The link always offers the other mode: phone mode shows the email option, and email mode
        // shows the phone option.
        val replacementText = getString(if (isPhoneLogin) R.string.sign_in_with_email else R.string.sign_in_with_phone)
        // Clicks are handled by the listener set on the toggle text view
        val text = SpanUtils.getLinkableText(requireContext(), getString(R.string.sign_in_or_sign_in_with_other, replacementText), replacementText, View.OnClickListener { })
        toggleTextView!!.text = text
        toggleTextView!!.movementMethod = LinkMovementMethod.getInstance()
        // The content description is set to just the offered option instead of the full sentence.
        toggleTextView!!.contentDescription = replacementText
    }

    private fun toggleLoginMethod() {
        // View toggling the animation
        val revealView = root.findViewById<View>(R.id.reveal)
        // The circle grows from the bottom centre with a radius equal to the root height; for
        // example, left 0, right 1080 and height 1920 give cx 540 and radius 1920.
        val cx = (root.right + root.left) / 2
        val cy = root.bottom
        val radius = root.height

        // Circular reveal animation
        val anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0f, radius.toFloat())

        // Toggle rest when finished
        anim.addListener(CircularRevealListener(parent = this))
        // The mode change waits for the animation to finish, so isPhoneLogin keeps its old value
        // while the animation runs.
        anim.start()
    }

    private fun login(loginPhoneNumber: String?, email: String?, password: String) {
        // Reset for each attempt, so a cancel from an earlier attempt does not swallow this
        // attempt's success.
        isLoginCanceled = false
        this.loginPhoneNumber = loginPhoneNumber
        this.loginEmail = email
        this.loginPassword = password

        // Show progress dialog
        if (dialogHelper != null)
            // The dialog is dismissed in onLoginError, or in onLoginSuccess when the attempt was
            // canceled.
            dialogHelper!!.showProgress(R.string.sign_in_dialog_signing_in_message)

        // Sync
        syncData(requestCode = REQUEST_API_LOGIN)
    }

    companion object {
        private val TAG = SignInFragment::class.java.simpleName
        private val REQUEST_CODE_LOGGING_IN = 0
        /**
         * This code names the login in syncData, onActivityResult and onRetryRequest, and all
         * three places must agree on it.
         */
        private val REQUEST_API_LOGIN = 0

        fun newInstance(): SignInFragment {
            return SignInFragment()
        }
    }
}
