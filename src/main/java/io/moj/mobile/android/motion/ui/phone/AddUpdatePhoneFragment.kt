/*
 * Lets the user add a phone number, or replace an existing one, and sends it to the server.
 * onCreate reads the user id and an optional current number from the arguments, and a missing
 * number switches the screen into add mode. Submitting checks the country code plus the typed
 * digits. Add mode then calls addPhone directly, while update mode first deletes the old number
 * and continues to addPhone whether or not that delete succeeds. The country comes from
 * CountryCodeDialogFragment through onActivityResult, and it is kept in selectedCountry and the
 * saved instance state.
 */
package io.moj.mobile.android.motion.ui.phone

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.response.MessageResponse
import io.moj.java.sdk.model.values.Country
import io.moj.java.sdk.model.values.PhoneNumber
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.AddUpdatePhoneSendPinCallback
import io.moj.mobile.android.motion.data.callback.DeletePhoneNumberCallback
import io.moj.mobile.android.motion.data.model.AuthServerError
import io.moj.mobile.android.motion.service.auth.MojioAuthenticator
import io.moj.mobile.android.motion.task.OnLogoutCallback
import io.moj.mobile.android.motion.ui.BaseExitFragment
import io.moj.mobile.android.motion.ui.shared.ClearErrorTextWatcher
import io.moj.mobile.android.motion.ui.shared.CountryCodeDialogFragment
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.module.utility.android.io.network.RegistrationUtils
import io.moj.mobile.module.utility.android.os.ResourceUtils
import io.moj.mobile.module.utility.android.validation.PhoneUtils
import io.moj.mobile.module.utility.android.validation.ValidationUtils
import io.moj.mobile.module.utility.android.view.ViewUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.ProgressDialogFragment
import io.moj.motion.base.widget.StickyTextInputLayout
import org.koin.android.ext.android.get
import retrofit2.Call
import retrofit2.Response
import java.util.Locale

/**
 * Acts as its own click listener, dialog listener and API callback listener, so every result flows
 * back into this instance.
 */
class AddUpdatePhoneFragment : BaseExitFragment(), View.OnClickListener, DeletePhoneNumberCallback.Listener, AddUpdatePhoneSendPinCallback.Listener {
  /**
   * Comes from the arguments, so the fragment must be created through newInstance or given an
   * equivalent bundle.
   */
  private lateinit var userId: String
  /**
   * Starts as the existing number, which the delete request uses, and addPhone then overwrites it
   * with the server-formatted new number.
   */
  private var phoneNumber: String? = null
  /**
   * Controls the title, the button label and whether submitting deletes first; it stays false
   * until onCreate runs.
   */
  private var isAddMode = false
  override fun getFragmentLayout(): Int {
    return R.layout.fragment_add_update_phone
  }

  override fun getFragmentOptionMenuLayout(): Int {
    return R.menu.menu_close_clear
  }

  override fun getFragmentTitle(): Int {
    return if (isAddMode) {
      R.string.add_update_phone_add_phone
    } else R.string.add_update_phone_update_phone
  }

  override fun getBackTappedEvent(): Event {
    return Event.LOGIN_UPDATE_PHONE_NUMBER_BACK_TAPPED
  }

  override fun isBackEnabled(): Boolean {
    return false
  }

  /**
   * Both view references are assigned in onCreateView, and the many !! uses below assume the view
   * exists.
   */
  private var phoneEditText: StickyTextInputLayout? = null
  private var submitButton: Button? = null
  /**
   * Tracks the country shown in the field so it can be saved in onSaveInstanceState and passed to
   * the picker.
   */
  private var selectedCountry: Country? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requireArguments().run {
      userId = getString(BUNDLE_KEY_USER_ID, null)
      phoneNumber = getString(BUNDLE_KEY_PHONE_NUMBER, null)
    }
    isAddMode = phoneNumber == null
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    submitButton = root.findViewById(R.id.btn_add_update)
    submitButton?.setOnClickListener(this)
    phoneEditText = root.findViewById(R.id.edit_phone)
    phoneEditText?.addTextChangedListener(FieldTextWatcher(phoneEditText))
    phoneEditText?.setOnCountryCodeClickListener(this)
    phoneEditText?.setOnClickListener(this)
    if (isAddMode) {
      submitButton?.setText(R.string.cont)
    } else {
      submitButton?.setText(R.string.update)
    }
    // Saved state takes priority; otherwise the device country is used only when the field does
    // not already hold text.
    if (savedInstanceState != null) {
      // Restore fields values if available
      setCountry(savedInstanceState.getSerializable(EXTRA_COUNTRY_CODE) as? Country)
      phoneEditText?.append(savedInstanceState.getString(EXTRA_PHONE))
    } else if (!phoneEditText!!.hasText()) {
      // Read phone country from device
      var country: Country? = null
      try {
        val locale = ResourceUtils.getLocale(context)
        // A resource value of 0, or no context, means no app default is configured, so the code is
        // looked up from the locale's region.
        var countryCode = context?.resources?.getInteger(R.integer.app_default_country_code) ?: 0
        if (countryCode == 0) {
          countryCode = PhoneUtils.getInstance().getCountryCodeForRegion(locale.country)
        }
        country = Country(null, countryCode, locale.country)
        Log.d(TAG, "Read country from device: $country")
      } catch (e: IllegalArgumentException) {
        // Invalid arguments
        country = DEFAULT_COUNTRY
        Log.w(TAG, "Error reading country from device, defaulted to $country", e)
      }
      setCountry(country)
    }
    return root
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Saves the raw typed text without the country code, because the code is restored separately
    // through setCountry.
    outState.putSerializable(EXTRA_COUNTRY_CODE, selectedCountry)
    outState.putString(EXTRA_PHONE, phoneEditText!!.text.toString())
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only results from the country picker that come back with RESULT_OK are handled; a cancelled
    // picker changes nothing.
    if (requestCode == REQUEST_CODE_COUNTRY_CODE && resultCode == Activity.RESULT_OK) {
      val selected = data!!.getSerializableExtra(EXTRA_COUNTRY_CODE) as? Country
      // Choosing the same country again leaves any existing error message in place.
      if (selected != null && selectedCountry != selected) {
        // Clear errors
        phoneEditText!!.error = null
        setCountry(selected)
      }
      if (phoneEditText!!.text.isEmpty()) {
        ViewUtils.showSoftKeyboard(phoneEditText!!.editText!!)
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Must re-register to fragment instance
    val fragmentByTag = parentFragmentManager.findFragmentByTag(CountryCodeDialogFragment.TAG)
    // A dialog that the fragment manager restores after recreation still targets the old fragment
    // instance, and re-targeting it here makes its result reach onActivityResult.
    fragmentByTag?.setTargetFragment(this, REQUEST_CODE_COUNTRY_CODE)
  }

  override fun onClick(dialog: DialogInterface, which: Int) {
    // Only the positive button starts a logout; any other button is ignored.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      dialogHelper!!.showProgress(R.string.logging_out)
      requireContext().getApp().logout(OnLogoutCallback(this))
    }
  }

  override fun onClick(v: View) {
    super.onClick(v)
    when (v.id) {
      R.id.container_country_code -> {
        trackEvent(Event.LOGIN_UPDATE_PHONE_NUMBER_COUNTRY_CODE_SELECTOR_TAPPED)
        val fragment = CountryCodeDialogFragment.newInstance(selectedCountry)
        fragment.setTargetFragment(this, REQUEST_CODE_COUNTRY_CODE)
        fragment.show(parentFragmentManager, CountryCodeDialogFragment.TAG)
      }
      R.id.btn_add_update -> {
        trackEvent(Event.LOGIN_UPDATE_PHONE_NUMBER_SUBMIT_TAPPED)
        // For example, country code 1 and the text " 5551234567 " give "15551234567" for
        // validation.
        val phone = StringBuilder()
            .append(phoneEditText!!.countryCode)
            .append(phoneEditText!!.text.toString().trim())
            .toString()
        val error = ValidationUtils.validatePhoneNumber(requireContext(), phone)
        phoneEditText!!.error = error
        // The field's error is whatever the validator returned, so the request is sent only when
        // that leaves no error on the field.
        if (!phoneEditText!!.hasError()) {
          // Updating an existing number deletes it first, then adds the new one
          syncData(if (isAddMode) REQUEST_CODE_API_ADD_PHONE else REQUEST_CODE_API_DELETE_PHONE)
        }
      }
      R.id.edit_phone -> {
        trackEvent(Event.LOGIN_UPDATE_PHONE_NUMBER_PHONE_TAPPED)
      }
    }
  }

  /**
   * Runs the steps of the submit chain. The update step shows no progress of its own because the
   * delete step is already showing it.
   */
  override fun syncData(type: Int) {
    when (type) {
      REQUEST_CODE_API_DELETE_PHONE -> {
        dialogHelper!!.showProgress(R.string.updating)
        val api = get<MojioClient>().v2Api!!

        // Request
        api.deletePhone(userId, phoneNumber).enqueue(DeletePhoneNumberCallback(this, REQUEST_CODE_API_DELETE_PHONE, true))
      }
      REQUEST_CODE_API_ADD_PHONE -> {
        dialogHelper!!.showProgress(R.string.updating)
        addPhone()
      }
      REQUEST_CODE_API_UPDATE_PHONE -> addPhone()
    }
  }

  /**
   * The delete result is ignored, so the new number is added either way.
   */
  override fun onApiDeletePhoneSuccess(devices: MessageResponse) {
    syncData(REQUEST_CODE_API_UPDATE_PHONE)
  }

  override fun onApiDeletePhoneError(call: Call<MessageResponse>, response: Response<MessageResponse>?) {
    syncData(REQUEST_CODE_API_UPDATE_PHONE)
  }

  /**
   * Sends the server's formatted number, or an empty string if none came back, to the
   * authenticator and the host activity. The cast assumes the host is AddUpdatePhoneActivity.
   */
  override fun onApiAddUpdatePhoneSendPinSuccess(phoneNumber: PhoneNumber?) {
    trackEvent(Event.LOGIN_UPDATE_PHONE_NUMBER_SUCCESS)

    // Return processed phone data
    dialogHelper!!.dismissProgress()

    // Notify auth of value update
    get<MojioAuthenticator>().setPhoneNumber(phoneNumber?.phoneNumber)
    (activity as AddUpdatePhoneActivity?)!!.onPhoneUpdated(phoneNumber?.phoneNumber?:"")
  }

  override fun onApiAddUpdatePhoneSendPinError(call: Call<PhoneNumber>, response: Response<PhoneNumber>?) {
    dialogHelper!!.dismissProgress()
    trackEvent(Event.LOGIN_UPDATE_PHONE_NUMBER_ERROR_PHONE_INVALID)

    // Handle invalid response
    if (response == null) {
      dialogHelper!!.showRetryError(true, REQUEST_CODE_API_ADD_PHONE)
      return
    }

    // Handle response errors
    val errorResponse = RegistrationUtils.buildResponse(response)
    if (errorResponse?.errors != null && errorResponse.errors!!.isNotEmpty()) {
      for (error in errorResponse.errors!!) {
        // Server codes that AuthServerError does not recognise are skipped, and setValidationError
        // keeps only the first recognised message.
        val errorCode = AuthServerError.fromCode(error.code)
        errorCode?.let {
          phoneEditText?.run {
            setValidationError(getString(errorCode.res), this)
          }
        }
      }
    }

    // If no errors were shown, display generic error
    if(phoneEditText?.hasError() == false){
      setValidationError(getString(R.string.reg_error_internal_server_error), phoneEditText!!)
    }
  }

  /**
   * A null country clears selectedCountry but leaves the field's current code unchanged. A
   * non-null country must have a code, or the !! throws.
   */
  private fun setCountry(country: Country?) {
    selectedCountry = country
    if (selectedCountry != null) {
      phoneEditText!!.countryCode = PhoneUtils.formatCountryCode(selectedCountry!!.code!!)!!.toInt()
    }
  }

    /**
     * Shows a progress dialog that cannot be cancelled while logging out, and does nothing when
     * the fragment has no context.
     */
    override fun onExit() {
        context?.let {
            ProgressDialogFragment.Builder(it)
                .cancelable(false)
                .message(R.string.settings_account_dialog_message_logging_out)
                .show(parentFragmentManager, ProgressDialogFragment.TAG)

            requireContext().getApp().logout(OnLogoutCallback(this))
        }
    }

  /**
   * Enables the submit button only when a phone number has been entered.
   */
  private fun onAnyTextChanged() {
    submitButton!!.isEnabled = phoneEditText!!.text.isNotEmpty()
  }

  /**
   * An inner class so it can call onAnyTextChanged. It calls super first to keep the base
   * watcher's behaviour.
   */
  private inner class FieldTextWatcher(editText: StickyTextInputLayout?) : ClearErrorTextWatcher(editText) {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      super.onTextChanged(s, start, before, count)
      onAnyTextChanged()
    }
  }

  /**
   * The first message wins, so a field with several server errors shows only the earliest one.
   */
  private fun setValidationError(message: String, editText: StickyTextInputLayout) {
    if (!editText.hasError()) {
      editText.error = message
    } else {
      // We already have 1 error, do not overwrite but log that we received more than 1 error for this field
      Log.i(TAG, "Received multiple errors for same field (\"$message\")")
    }
  }

  /**
   * Builds the same code-plus-digits string as the submit check, converts it with formatServer and
   * stores it. Callers are responsible for showing progress first.
   */
  private fun addPhone() {
    // Process phone
    val phone = StringBuilder()
        .append(phoneEditText!!.countryCode)
        .append(phoneEditText!!.text.toString().trim())
        .toString()
    phoneNumber = PhoneUtils.formatServer(phone)

    // Make request
    val api = get<MojioClient>().v2Api!!
    // Both the add and update flows report back with the add request code.
    api.addUpdatePhone(userId, phoneNumber, true).enqueue(AddUpdatePhoneSendPinCallback(this, REQUEST_CODE_API_ADD_PHONE, true))
  }

  companion object {
    private val TAG = AddUpdatePhoneFragment::class.java.simpleName

    // --------------------------------------------------------------------------------------
    // region Private Constants
    // --------------------------------------------------------------------------------------
    private const val REQUEST_CODE_API_DELETE_PHONE = 0
    private const val REQUEST_CODE_API_ADD_PHONE = 1
    private const val REQUEST_CODE_API_UPDATE_PHONE = 2
    private const val REQUEST_CODE_COUNTRY_CODE = 9998
    private const val EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE"
    private const val EXTRA_PHONE = "EXTRA_PHONE"
    private const val BUNDLE_KEY_USER_ID = "BUNDLE_KEY_USER_ID"
    private const val BUNDLE_KEY_PHONE_NUMBER = "BUNDLE_KEY_PHONE_NUMBER"
    /**
     * Calling code 1 with the US region, used when reading the device country throws
     * IllegalArgumentException.
     */
    private val DEFAULT_COUNTRY = Country(null, 1, Locale.US.country)
    /**
     * Passing a null phone number opens the screen in add mode.
     */
    fun newInstance(userId: String, phoneNumber: String?): AddUpdatePhoneFragment {
      val b = Bundle()
      b.putString(BUNDLE_KEY_USER_ID, userId)
      b.putString(BUNDLE_KEY_PHONE_NUMBER, phoneNumber)
      val f = AddUpdatePhoneFragment()
      f.arguments = b
      return f
    }
  }
}
