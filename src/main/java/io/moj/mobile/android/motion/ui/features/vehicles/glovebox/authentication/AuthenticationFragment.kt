/*
 * Runs a two-factor PIN check for the primary user. Once the user loader returns, the fragment
 * takes that user's first phone number and shows it masked through the presenter. It then asks the
 * identity API to send a PIN, once per saved-state lifetime. The verify menu item and the
 * presenter's resend link both go through syncData, which enqueues either the PIN request or a
 * verify call carrying the entered PIN, phone number and device id. The loader starts in
 * onActivityCreated, after onViewCreated has built the presenter, so the presenter exists by the
 * time onUserLoaded calls it.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.authentication

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import io.moj.java.sdk.auth.DeviceIdProvider
import io.moj.java.sdk.model.User
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.EmptyCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.loader.UserLoaderCallbacks
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.util.weak
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.preferences.Preference
import io.moj.motion.data.api.IdentityApi
import okhttp3.ResponseBody
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

class AuthenticationFragment : BaseFragment(), UserLoaderCallbacks.Listener {

  private lateinit var presenter: AuthenticationPresenter

  private var user: User? = null
  private lateinit var phoneNumber: String
  private var userId: String? = null
  /**
   * Saved across recreation so the automatic PIN request in onUserLoaded is sent once, not again
   * after a rotation.
   */
  private var pinRequested = false

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean(STATE_PIN_REQUESTED, pinRequested)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // A fresh start has no saved state and yields false, so the first loaded user triggers a PIN
    // request.
    pinRequested = savedInstanceState?.getBoolean(STATE_PIN_REQUESTED) ?: false

    userId = Preference.PRIMARY_USER.getValue(requireContext())
    // With no stored primary user no loader starts, so phoneNumber stays uninitialized and every
    // syncData call returns early.
    if (userId != null) {
      val args: Bundle = UserLoaderCallbacks.newArguments(userId!!)
      LoaderManager.getInstance(this).initLoader(
          LOADER_ID_USER, args, UserLoaderCallbacks.newInstance(requireContext(), this)
      )
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    setHasOptionsMenu(true)
    return inflater.inflate(R.layout.fragment_glovebox_two_factor, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    presenter = AuthenticationPresenter(view, this)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.menu_verify_text, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.verify) {
      verify()
    }
    // Returns true for every item, including ones other than verify, so the fragment reports each
    // selection as handled.
    return true
  }

  /**
   * Syncs data with the server.
   */
  override fun syncData(requestCode: Int) {
    if (!::phoneNumber.isInitialized) return
    when (requestCode) {
      REQUEST_CODE_PIN    -> {
        val identityApi = getKoin().get<MojioClient>().identityApi
        identityApi?.requestPin(phoneNumber)
            ?.enqueue(EmptyCallback(context, this.TAG, "RequestPin"))
      }
      REQUEST_CODE_VERIFY -> {
        // Hides any earlier error before a new attempt; VerifyPinCallback shows it again if this
        // attempt fails.
        presenter.showError(false)

        val identityApi = getKoin().get<MojioClient>().identityApi
        // When identityApi is null nothing is sent and the error stays hidden, so the tap has no
        // visible effect.
        if (identityApi != null) {
          val pin = presenter.getPin()
          // The !! throws if the provider has no device id, which would crash the verify tap.
          val deviceId = getKoin().get<DeviceIdProvider>().id!!

          identityApi.verifyPin(IdentityApi.VerifyPinBody(pin, phoneNumber, deviceId))
              ?.enqueue(VerifyPinCallback(this))
        }
      }
    }
  }

  override fun onUserLoaded(user: User?) {
    // only the first loaded user is used
    if (this.user != null) {
      return
    }
    this.user = user
    // Precondition: phoneNumber is lateinit and only assigned here, so syncData does nothing
    // before a user loads. With no phone number it is sent as an empty
    // string.
    phoneNumber = user?.phoneNumbers?.firstOrNull()?.phoneNumber ?: ""
    presenter.updatePhoneNumber(phoneNumber)
    if (!pinRequested) {
      pinRequested = true
      syncData(REQUEST_CODE_PIN)
    }
  }

  /**
   * Called by the presenter's resend link and sends a PIN regardless of pinRequested. The dialog
   * is shown even when phoneNumber is unset and syncData sent nothing.
   */
  fun resendCode() {
    syncData(REQUEST_CODE_PIN)
    showVerificationCodeSentDialog()
  }

  /**
   * Called from the verify item in the action bar. Sends the entered pin to the identity api
   * for verification.
   */
  private fun verify() {
    syncData(REQUEST_CODE_VERIFY)
  }

  private fun onVerifyPinSuccess() {
    // Token invalidation runs on a separate thread, and the screen closes without waiting for it
    // to finish.
    Thread {
      val authenticator = getKoin().get<MojioClient>().authenticator
      authenticator.invalidateAccessToken(authenticator.accessToken)
    }.start()
    // RESULT_OK tells whoever started the hosting activity that verification passed; onBackPressed
    // then leaves this screen.
    activity?.setResult(Activity.RESULT_OK)
    activity?.onBackPressed()
  }

  private fun onVerifyPinFailure() {
    presenter.showError(true)
  }

  /**
   * Show a dialog informing the user that we've sent a message with a verification code.
   */
  private fun showVerificationCodeSentDialog() {
    val fm = parentFragmentManager
    val dialogFragment: AlertDialogFragment =
      AlertDialogFragment.newInstance(
        R.string.glovebox_two_factor_verification_code_sent_title,
        getString(R.string.glovebox_two_factor_verification_code_sent_message),
        getString(R.string.ok), null, null, true
      )
    dialogFragment.show(fm, TAG_DIALOG_VERIFICATION_CODE_SENT)
  }

  private class VerifyPinCallback internal constructor(parent: AuthenticationFragment) :
      LoggingCallback<ResponseBody>(parent.context, parent.TAG) {

    /**
     * A weak reference so a pending call does not keep the fragment alive; once it is collected,
     * every callback below does nothing.
     */
    private val parentRef by weak(parent)

    override fun onCallbackResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
      // Only exactly 200 counts as success; any other code, even another 2xx such as 204, shows
      // the error.
      if (response.code() == 200) {
        parentRef?.onVerifyPinSuccess()
      } else {
        parentRef?.onVerifyPinFailure()
      }
    }

    override fun onCallbackFailure(call: Call<ResponseBody>, t: Throwable) {
      parentRef?.onVerifyPinFailure()
    }
  }

  companion object {
    private val TAG = AuthenticationFragment::class.java.simpleName

    private const val LOADER_ID_USER = 0

    /**
     * These codes select the branch in syncData; LOADER_ID_USER reuses 0 but belongs to the
     * LoaderManager, not to syncData.
     */
    private const val REQUEST_CODE_PIN = 0
    private const val REQUEST_CODE_VERIFY = 1

    private const val TAG_DIALOG_VERIFICATION_CODE_SENT = "TAG_DIALOG_VERIFICATION_CODE_SENT"
    private const val STATE_PIN_REQUESTED = "STATE_PIN_REQUESTED"

    fun newInstance(): AuthenticationFragment {
      return AuthenticationFragment()
    }
  }
}
