/*
 * Lets a user choose a new password using a reset token and an identifier (email or phone) passed
 * in its arguments, then signs them in with that password. Tapping submit calls syncData for the
 * reset request; RegistrationCallback reports back through onApiRegistrationSuccess or
 * onApiRegistrationError. On success a login request follows, and either login outcome navigates
 * to the splash screen. An expired-link error opens a dialog whose OK result re-requests a reset
 * link and leaves the screen. A progress dialog opened at submit stays up until login finishes or
 * the reset fails.
 */
package io.moj.mobile.android.motion.ui.resetPassword

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.i18n.phonenumbers.NumberParseException
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.User
import io.moj.java.sdk.model.request.ForgotPasswordRequest
import io.moj.java.sdk.model.request.ResetPasswordRequest
import io.moj.java.sdk.model.response.RegistrationResponse
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.EmptyCallback
import io.moj.mobile.android.motion.data.callback.LoginCallback
import io.moj.mobile.android.motion.data.callback.RegistrationCallback
import io.moj.mobile.android.motion.data.model.AuthServerError
import io.moj.mobile.android.motion.service.auth.MojioAuthenticator
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.shared.ClearErrorTextWatcher
import io.moj.mobile.module.utility.android.encoding.AuthUtils
import io.moj.mobile.module.utility.android.extension.getTAG
import io.moj.mobile.module.utility.android.io.network.RegistrationUtils
import io.moj.mobile.module.utility.android.os.ResourceUtils
import io.moj.mobile.module.utility.android.validation.PhoneUtils
import io.moj.mobile.module.utility.android.validation.ValidationUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.widget.StickyTextInputLayout
import io.moj.motion.libraries.zendeskIntegration.ZendeskIntegration
import io.moj.motion.util.providers.KeysProvider
import org.koin.android.ext.android.get
import retrofit2.Call
import retrofit2.Response

class ResetPasswordFragment : BaseFragment(),
        View.OnClickListener,
        LoginCallback.Listener,
        RegistrationCallback.Listener {

    /**
     * Both values come from the arguments in onCreate and can be null if newInstance was given
     * null.
     */
    private var resetToken: String? = null
    /**
     * Used as the login username, as the forgot-password target and as the name shown in the
     * expired-link dialog.
     */
    private var id: String? = null

    private lateinit var submitButton: Button
    private lateinit var passwordEditText: StickyTextInputLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was not given arguments, as newInstance does.
        resetToken = requireArguments().getString(BUNDLE_KEY_RESET_TOKEN)
        id = requireArguments().getString(BUNDLE_KEY_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_reset_password, container, false)


        passwordEditText = view.findViewById(R.id.edit_password)
        // Both listeners route to onClick, which only records analytics events for these views.
        passwordEditText.setOnEditTextClickListener(this)
        passwordEditText.setOnShowHideClickListener(this)

        submitButton = view.findViewById<Button>(R.id.btn_set_password).also {
            it.setOnClickListener(this)
        }

        // The superclass watcher's behaviour runs first, then the submit button's enabled state is
        // recomputed on every edit.
        passwordEditText.addTextChangedListener(FieldTextWatcher(passwordEditText))
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // REQUEST_INVALID_LINK shares the value 0 with REQUEST_CODE_API_RESET_PASSWORD, but
            // one keys dialog results and the other keys syncData, so they never meet.
            REQUEST_INVALID_LINK -> if (resultCode == Activity.RESULT_OK) {
                // The forgot-password call is not awaited; navigation happens at once. Cancel
                // leaves the user on this screen.
                syncData(REQUEST_CODE_API_FORGOT_PASSWORD)
                getResetPasswordActivity().onResetNavigateToSplashScreen()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_set_password -> {
                trackEvent(Event.LOGIN_PASSWORD_RESET_SET_PASSWORD_TAPPED)
                syncData(REQUEST_CODE_API_RESET_PASSWORD)
            }
            R.id.edit_text -> {
                trackEvent(Event.LOGIN_PASSWORD_RESET_PASSWORD_TAPPED)
            }
            R.id.txt_show -> {
                // The event is picked from the input type when onClick runs: a visible password
                // maps to HIDE, otherwise to SHOW.
                val event = if (passwordEditText.isVisiblePasswordInputType()) {
                    Event.LOGIN_PASSWORD_RESET_PASSWORD_HIDE_TAPPED
                } else {
                    Event.LOGIN_PASSWORD_RESET_PASSWORD_SHOW_TAPPED
                }
                trackEvent(event)
            }
        }
    }

    /**
     * Dispatches on the request code; any other code does nothing.
     */
    override fun syncData(requestCode: Int) {
        val keysProvider = get<KeysProvider>()
        when (requestCode) {
            REQUEST_CODE_API_RESET_PASSWORD -> {
                val password = passwordEditText.text.toString()
                // The app's client id and secret, encoded for HTTP Basic authentication, identify
                // the app to the auth API rather than the user.
                val clientCreds = AuthUtils.encodeForBasicAuthentication(
                    keysProvider.getMojioClientId(),
                    keysProvider.getMojioClientSecret()
                )

                // This progress dialog is not dismissed on reset success; onLoginSuccess,
                // onLoginError or onResetPasswordFailure closes it.
                dialogHelper!!.showProgress(R.string.submitting)
                // The single field supplies both the password and its confirmation.
                val body = ResetPasswordRequest(password, password, resetToken)
                // The safe calls mean a null auth() skips the request without throwing.
                get<MojioClient>().auth()?.resetPassword(clientCreds, body)
                    ?.enqueue(RegistrationCallback(this, REQUEST_CODE_API_RESET_PASSWORD, true, Event.LOGIN_PASSWORD_RESET_ERROR_TIMEOUT))
            }

            // The login reuses the text still in the field, so the field must keep the new
            // password between the reset and this call.
            REQUEST_CODE_API_LOGIN -> {
                val loginUsername = id
                val loginEmail = if (!ValidationUtils.isEmailValid(loginUsername)) loginUsername else null
                get<MojioClient>().login(loginUsername, passwordEditText.text.toString())?.enqueue(
                    DataPersistingCallback.wrap(requireContext(), LoginCallback(this, loginEmail, null, REQUEST_CODE_API_LOGIN, false, Event.LOGIN_SIGN_IN_PHONE_ERROR_TIMEOUT))
                )
            }

            REQUEST_CODE_API_FORGOT_PASSWORD -> {
                val userCredentials = AuthUtils.encodeForBasicAuthentication(keysProvider.getMojioClientId(), keysProvider.getMojioClientSecret())
                // The result is handed to EmptyCallback and is not read here.
                get<MojioClient>().auth()?.forgotPassword(userCredentials, ForgotPasswordRequest(id))
                    ?.enqueue(EmptyCallback(context, getTAG(), "ForgetPassword"))
            }
        }
    }

    override fun onApiRegistrationSuccess() {
        onResetPasswordSuccess()
    }

    override fun onApiRegistrationError(call: Call<RegistrationResponse>?, response: Response<RegistrationResponse>?) {
        // buildResponse can return null, which onResetPasswordFailure treats as a network error.
        onResetPasswordFailure(RegistrationUtils.buildResponse(response))
    }

    override fun onLoginSuccess(user: User?, phoneNumber: String?, email: String?) {
        dialogHelper!!.dismissProgress()
        get<MojioAuthenticator>().setUser(user, phoneNumber)

        trackEvent(Event.LOGIN_PASSWORD_RESET_SIGN_IN_SUCCESS)
        // Throws if a success callback delivers a null user.
        Event.login(requireContext(), user!!)
        // Passes the first email address, or null when the user has none.
        ZendeskIntegration.login(user.getId(), user.getFirstName(), user.getLastName(), user.getEmails().firstOrNull()?.address)

        onLoginResponse()
    }

    override fun onLoginError(call: Call<User>?, response: Response<User>?) {
        trackEvent(Event.LOGIN_PASSWORD_RESET_SIGN_IN_FAILED)
        dialogHelper!!.dismissProgress()
        // A failed sign-in still navigates, since the password reset itself already succeeded.
        onLoginResponse()
    }

    override fun getBackTappedEvent() = Event.LOGIN_PASSWORD_RESET_CLOSE_TAPPED

    private fun getResetPasswordActivity(): ResetPasswordActivity = activity as ResetPasswordActivity

    private fun onLoginResponse() {
        // If the fragment is no longer resumed when the callback arrives, no navigation happens.
        if (isResumed) {
            getResetPasswordActivity().onResetNavigateToSplashScreen()
        }
    }

    /*
     *******************************************************************************************************************
     * Helper Methods
     *******************************************************************************************************************
     */

    private fun onResetPasswordSuccess() {
        trackEvent(Event.LOGIN_PASSWORD_RESET_SUCCESS)
        syncData(REQUEST_CODE_API_LOGIN)
    }

    private fun onResetPasswordFailure(response: RegistrationResponse?) {
        dialogHelper!!.dismissProgress()
        // A null response shows the network error dialog and returns before the failure event is
        // tracked.
        if (response == null) {
            dialogHelper!!.showNetworkError(true)
            return
        }

        trackEvent(Event.LOGIN_PASSWORD_RESET_FAILED)

        val errors = response.errors
        errors?.let {
            if (it.isNotEmpty()) {
                for (e in it) {
                    // The first error whose code is INVALID_RESET_LINK opens the dialog and
                    // returns; the remaining error handling is skipped.
                    if (AuthServerError.fromCode(e.code) == AuthServerError.INVALID_RESET_LINK) {
                        trackEvent(Event.LOGIN_PASSWORD_RESET_LINK_EXPIRED)
                        // Clears the field and its error so nothing stale remains if the user
                        // cancels the dialog.
                        passwordEditText.setText(null)
                        passwordEditText.setError(null)

                        try {
                            // An email is shown as is; anything else is formatted as a phone
                            // number for the device locale. A null id leaves displayId null, and
                            // the generic phone-number string is used.
                            val displayId = if (ValidationUtils.isEmailValid(id)) id
                                else id?.let { PhoneUtils.formatFriendly(it, ResourceUtils.getLocale(context)) }
                            AlertDialogFragment.Builder(requireContext())
                                .title(R.string.reset_password_expired_title)
                                .message(
                                getString(R.string.reset_password_expired_body,
                                    displayId ?: getString(R.string.phone_number)))
                                .positiveButton(R.string.ok)
                                .negativeButton(R.string.cancel)
                                .target(this, REQUEST_INVALID_LINK)
                                .show(parentFragmentManager, TAG_DIALOG_RESEND_LINK)
                            return
                        } catch (exception: NumberParseException) {
                            // A phone number that cannot be parsed is logged, and the loop moves
                            // on to the next error, so field errors are set below.
                            Log.e(getTAG(), "Error parsing phone number $id", exception)
                        }
                    }
                }

                // Codes that AuthServerError does not recognise are dropped. Of the recognised
                // ones, only the first message sticks, because setValidationError keeps an
                // existing error.
                errors.mapNotNull { AuthServerError.fromCode(it.code) }.forEach { setValidationError(getString(it.res), passwordEditText) }
            }
        }

        // Fallback when no recognised code set an error. Example: errors = [unknown code, message
        // "X"] leaves the field empty, so "X" is shown; a null or empty list shows the generic
        // server error.
        if (!passwordEditText.hasError()) {
            if (errors != null && errors.size > 0) {
                setValidationError(errors.first().message, passwordEditText)
            } else {
                setValidationError(getString(R.string.reg_error_internal_server_error), passwordEditText)
            }
        }
    }

    /**
     * First error wins; later messages for the same field are only logged.
     */
    private fun setValidationError(msg: String?, field: StickyTextInputLayout) {
        if (!field.hasError()) {
            field.setError(msg)
        } else {
            Log.i(getTAG(), "Received multiple errors for same field (\"$msg\")")
        }
    }

    private fun onAnyTextChanged() {
        // isBlank keeps the button disabled for whitespace-only input such as "   ".
        submitButton.isEnabled = !passwordEditText.getText().isBlank()
    }

    private inner class FieldTextWatcher(editText: StickyTextInputLayout) : ClearErrorTextWatcher(editText) {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            onAnyTextChanged()
        }
    }

    companion object {
        private val TAG = ResetPasswordFragment::class.java.simpleName

        private const val REQUEST_INVALID_LINK = 0

        private const val REQUEST_CODE_API_RESET_PASSWORD = 0
        private const val REQUEST_CODE_API_LOGIN = 1
        private const val REQUEST_CODE_API_FORGOT_PASSWORD = 2

        private const val BUNDLE_KEY_RESET_TOKEN = "BUNDLE_KEY_RESET_TOKEN"
        private const val BUNDLE_KEY_ID = "BUNDLE_KEY_ID"

        private const val TAG_DIALOG_RESEND_LINK = "TAG_DIALOG_RESEND_LINK"

        /**
         * Null values are stored as given and come back as null in onCreate.
         */
        fun newInstance(resetToken: String?, id: String?): ResetPasswordFragment {
            return ResetPasswordFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putString(BUNDLE_KEY_RESET_TOKEN, resetToken)
                    bundle.putString(BUNDLE_KEY_ID, id)
                }
            }
        }
    }
}
