/*
 * Deletes the signed-in account in two network steps and then logs out. The first step checks the
 * typed password with a password login that asks for a delete scope. The second step sends the
 * delete request with the token from that login. A loader supplies the current user, whose default
 * email is used for the login. Each callback holds the fragment weakly and acts only while it is
 * resumed, so replies that arrive after the screen is left are ignored. After a successful delete,
 * the app logs out and the logout callback opens the splash screen.
 */
package io.moj.mobile.android.motion.ui.settings.deleteAccount

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import io.moj.java.sdk.MojioAuthApi
import io.moj.java.sdk.model.User
import io.moj.java.sdk.model.response.AuthResponse
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.loader.EntityLoader
import io.moj.mobile.android.motion.ui.featureNavigation.SplashActivityFeatureNavigator
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.android.motion.ui.shared.ClearErrorTextWatcher
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.module.utility.android.extension.getTAG
import io.moj.mobile.module.utility.android.mojio.UserUtils
import io.moj.motion.base.core.ILogoutCallback
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.widget.StickyTextInputLayout
import io.moj.motion.util.providers.KeysProvider

import java.io.IOException
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException

import org.koin.android.ext.android.getKoin

import retrofit2.Call
import retrofit2.Response

/**
 * Hosts the final step of account deletion: a password field, a delete button kept disabled while
 * the field is empty, and the chain of login, delete and logout callbacks.
 */
class DeleteAccountFinalFragment : SettingsFragment(),
        View.OnClickListener,
        TextView.OnEditorActionListener {

    companion object {

        private val TAG = DeleteAccountFinalFragment::class.java.simpleName
        private const val LOADER_ID_USER = 0
        /**
         * Scope string requested by the password login; the token granted for it is the one sent
         * as the bearer header of the delete request.
         */
        private const val LOGIN_SCOPE = "full restricted,delete:user"
        /**
         * Compared with the error field of a parsed failed-login body; a match means the scope was
         * refused, so a jurisdiction message is shown instead of a wrong-password error.
         */
        private const val ERROR_INVALID_SCOPE = "invalid_scope"

        @Suppress("KDocUnresolvedReference")
        /**
         * Use this factory method to create a new instance of this fragment.
         *
         * @return A new instance of DeleteAccountFinalFragment.
         */
        fun newInstance(): DeleteAccountFinalFragment {
            // The arguments bundle is empty and this fragment reads no arguments.
            val args = Bundle()
            val fragment = DeleteAccountFinalFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var user: User? = null
    private var enterPasswordText: TextView? = null
    private var passwordEditText: StickyTextInputLayout? = null
    private var deleteButton: Button? = null

    override fun getTitleResId(): Int {
        return R.string.settings_account_delete_screen_title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_settings_account_delete_final, container, false)
        enterPasswordText = view.findViewById(R.id.enter_password_label)
        // This cast throws if the view with this id is not a StickyTextInputLayout.
        passwordEditText = view.findViewById<View>(R.id.edit_password) as StickyTextInputLayout
        passwordEditText?.let { passwordEditText ->
            passwordEditText.addTextChangedListener(FieldTextWatcher(passwordEditText))
            passwordEditText.editText?.setOnEditorActionListener(this)
        }

        deleteButton = view.findViewById<View>(R.id.btn_delete) as Button
        // Starts disabled; onAnyTextChanged enables it once the password field has text.
        deleteButton?.isEnabled = false
        deleteButton?.setOnClickListener(this)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The loaded user is stored in user by userLoaderCallbacks; until then user is null and
        // submit sends nothing.
        LoaderManager.getInstance(this).initLoader(LOADER_ID_USER, null, userLoaderCallbacks)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_delete -> submit()
        }
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            // The Done key submits only when the button is enabled, which means the field is not
            // empty. The method returns true for every action id, so each editor action is
            // consumed.
            EditorInfo.IME_ACTION_DONE -> if (deleteButton!!.isEnabled) {
                submit()
            }
        }
        return true
    }

    private fun onAnyTextChanged() {
        // Clear any error
        passwordEditText!!.setError(false)
        // Called on every text change. For example, deleting the last character makes hasText
        // false, which disables the button again.
        deleteButton!!.isEnabled = passwordEditText!!.hasText()
    }

    private fun submit() {
        // email is null when the user has not loaded yet or UserUtils gives no default email; in
        // that case no progress is shown and no request is sent.
        val email: String? = user?.let { UserUtils.getDefaultEmail(user!!) }
        val keysProvider: KeysProvider = getKoin().get()
        if (email != null) {
            // Show progress
            dialogHelper!!.showProgress(R.string.deleting)

            // Kick off first part of deleting user, checking current password
            val authApi: MojioAuthApi = getKoin().get<MojioClient>().auth()
            // A successful login only proves the password is right; OnLoginCallback then takes the
            // access token from it and sends the delete request.
            authApi.login("password",
                email,
                passwordEditText!!.text.toString(),
                keysProvider.mojioClientId, keysProvider.mojioClientSecret, LOGIN_SCOPE).enqueue(OnLoginCallback(this))
        }
    }

    private fun onLoginFailed(response: Response<AuthResponse>) {
        dialogHelper!!.dismissProgress()

        //Check if login failed due to unauthorized scope
        var loginError: AuthResponse? = null
        try {
            // A read or parse failure leaves loginError null, which leads to the invalid-password
            // message below.
            loginError = Gson().fromJson(response.errorBody()!!.string(), AuthResponse::class.java)
        } catch (ignored: IOException) {
        } catch (ignored: JsonSyntaxException) {
        }

        if (loginError != null && ERROR_INVALID_SCOPE == loginError.error) {
            dialogHelper!!.showErrorMessageDialog(R.string.dialog_title_network_error, getString(R.string.invalid_jurisdiction), true)

        } else {
            // Display error message
            passwordEditText!!.setError(getString(R.string.reg_error_invalid_password_entered))
        }
    }

    private fun onDeleteUserFailed(response: Response<Void>) {
        dialogHelper!!.dismissProgress()

        // Only a 403 is reported as unauthorized; any other failing code, such as 500, gets the
        // generic server error.
        val error = if (response.code() != 403) {
            getString(R.string.error_server)
        } else {
            getString(R.string.error_unauthorized)
        }

        dialogHelper!!.showErrorMessageDialog(R.string.dialog_title_network_error, error, true)
    }

    /**
     * Handles the password login and, if it succeeds, starts the delete request.
     */
    private class OnLoginCallback(parent: DeleteAccountFinalFragment) : LoggingCallback<AuthResponse>(parent.context, parent.getTAG()) {

        /**
         * Held weakly so that a pending request does not keep a destroyed fragment in memory.
         */
        private val parentRef: WeakReference<DeleteAccountFinalFragment>

        init {
            parentRef = WeakReference<DeleteAccountFinalFragment>(parent)
        }

        override fun onCallbackResponse(call: Call<AuthResponse>, response: Response<AuthResponse>) {
            val fragment = parentRef.get()
            // If the fragment has been collected or is not resumed, the response is dropped and
            // nothing happens.
            if (fragment != null && fragment.isResumed) {
                if (response.isSuccessful) {

                    // Second part of deleting the user, send the request
                    val context: Context = fragment.context ?: return
                    // Returns without sending anything if there is no context or no stored primary
                    // user id.
                    val userId: String = Preference.PRIMARY_USER.getValue(context) ?: return
                    // Builds the header value from the login token; for example, a token of abc
                    // gives "Bearer abc".
                    val accessToken = "Bearer ${response.body()!!.accessToken}"
                    val restrictedApi = fragment.requireContext().getApp().getKoin().get<MojioClient>().restrictedApi

                    restrictedApi!!.deleteAccount(userId, accessToken, true).enqueue(OnDeleteUserCallback(fragment))

                } else {
                    fragment.onLoginFailed(response)
                }
            }
        }

        override fun onCallbackFailure(call: Call<AuthResponse>, t: Throwable) {
            val fragment = parentRef.get()
            if (fragment != null && fragment.isResumed) {
                // A timeout gets its own message; every other transport failure gets the general
                // network error.
                if (t is SocketTimeoutException) {
                    fragment.dialogHelper?.showTimedOutError(true, 0)
                } else {
                    fragment.dialogHelper?.showNetworkError(true, 0)
                }
            }
        }
    }

    private class OnDeleteUserCallback(parent: DeleteAccountFinalFragment) : LoggingCallback<Void>(parent.context, parent.getTAG()) {

        private val parentRef: WeakReference<DeleteAccountFinalFragment>

        init {
            parentRef = WeakReference(parent)
        }

        override fun onCallbackResponse(call: Call<Void>, response: Response<Void>) {
            // Stops here unless the fragment still exists and is resumed, as in the login
            // callback.
            val fragment = parentRef.get()?.takeIf { it.isResumed } ?: return

            if (response.isSuccessful) {
                // Successfully deleted the user
                fragment.dialogHelper!!.dismissProgress()
                // The progress dialog is replaced rather than closed, so the user sees a
                // logging-out message while logout runs.
                fragment.dialogHelper!!.showProgress(R.string.settings_account_dialog_message_logging_out)
                val context: Context = fragment.context ?: return
                val app: App? = context.getApp()
                // If getApp returns null, no logout starts and the logging-out progress stays on
                // screen.
                app?.logout(OnLogoutCallback(fragment))

            } else {
                fragment.onDeleteUserFailed(response)
            }
        }

        override fun onCallbackFailure(call: Call<Void>, t: Throwable) {
            val fragment = parentRef.get()
            if (fragment != null && fragment.isResumed) {
                if (t is SocketTimeoutException) {
                    fragment.dialogHelper?.showTimedOutError(true, 0)
                } else {
                    fragment.dialogHelper?.showNetworkError(true, 0)
                }
            }
        }
    }

    /**
     * Last link in the chain: when logout finishes, it closes the progress dialog and opens the
     * splash screen.
     */
    private class OnLogoutCallback(parent: DeleteAccountFinalFragment) : ILogoutCallback {

        private val parentRef: WeakReference<DeleteAccountFinalFragment>

        init {
            parentRef = WeakReference(parent)
        }

        override fun onLogout() {
            val fragment = parentRef.get()
            if (fragment != null && fragment.isResumed) {
                fragment.dialogHelper!!.dismissProgress()
                val context: Context = fragment.context ?: return
                // Opens the splash screen through its feature navigator after logout.
                fragment.startActivity(SplashActivityFeatureNavigator(context).newIntent())
            }
        }
    }

    private val userLoaderCallbacks = object : LoaderManager.LoaderCallbacks<User> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<User> {
            // Loads the User entity keyed by the primary user id kept in preferences.
            return EntityLoader<User>(context!!, User::class.java, Preference.PRIMARY_USER.getValue(context!!))
        }

        override fun onLoadFinished(loader: Loader<User>, data: User?) {
            // May store null, which keeps submit from sending anything.
            user = data
        }

        override fun onLoaderReset(loader: Loader<User>) {
            // no-op
        }
    }

    /**
     * An inner class, so that it can call onAnyTextChanged on this fragment. It calls super first
     * so ClearErrorTextWatcher handles the change before the button state is updated.
     */
    private inner class FieldTextWatcher(editText: StickyTextInputLayout) : ClearErrorTextWatcher(editText) {

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            onAnyTextChanged()
        }
    }
}
