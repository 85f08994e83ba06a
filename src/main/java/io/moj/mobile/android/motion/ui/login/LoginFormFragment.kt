package io.moj.mobile.android.motion.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.values.Country
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.ClearErrorTextWatcher
import io.moj.mobile.android.motion.ui.shared.CountryCodeDialogFragment
import io.moj.mobile.module.utility.android.os.ResourceUtils
import io.moj.mobile.module.utility.android.validation.PhoneUtils
import io.moj.mobile.module.utility.android.view.ViewUtils
import io.moj.motion.base.widget.StickyTextInputLayout

import java.util.Locale

/**
 * Base of the login screens with a credentials form (sign in, sign up). The subclass inflates its
 * layout in [createView]; this class then finds the form fields in it by id (R.id.edit_phone,
 * R.id.edit_email, R.id.edit_password; a layout may leave any of them out), runs the country code
 * picker of the phone field, and reports typing, taps and the keyboard's done action through the
 * abstract hooks.
 */
abstract class LoginFormFragment : LoginFragment(), TextView.OnEditorActionListener {

    protected var phoneEditText: StickyTextInputLayout? = null
    protected var emailEditText: StickyTextInputLayout? = null
    protected var passwordEditText: StickyTextInputLayout? = null

    private var selectedCountry: Country? = null

    private val phoneClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.container_country_code -> {
                val countryCodeDialog = CountryCodeDialogFragment.newInstance(selectedCountry)
                countryCodeDialog.setTargetFragment(this, REQUEST_CODE_COUNTRY_CODE)
                countryCodeDialog.show(parentFragmentManager, CountryCodeDialogFragment.TAG)
                onCountryCodeClicked()
            }
            else -> onPhoneEditTextClicked()
        }
    }

    private val emailClickListener = View.OnClickListener { onEmailEditTextClicked() }

    private val passwordClickListener = View.OnClickListener { onPasswordEditTextClicked() }

    /**
     * The show/hide toggle reports the action it performs: while the password is shown, a tap
     * hides it.
     */
    private val showHideClickListener = View.OnClickListener {
        if (passwordEditText?.isVisiblePasswordInputType() == true) {
            onHidePasswordClicked()
        } else {
            onShowPasswordClicked()
        }
    }

    /**
     * Inflates the screen's layout, which holds the form fields.
     */
    abstract fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = createView(inflater, container, savedInstanceState) ?: return null

        phoneEditText = root.findViewById<StickyTextInputLayout>(R.id.edit_phone)?.apply {
            setOnEditTextClickListener(phoneClickListener)
            setOnCountryCodeClickListener(phoneClickListener)
            addTextChangedListener(FieldTextWatcher(this))
        }
        emailEditText = root.findViewById<StickyTextInputLayout>(R.id.edit_email)?.apply {
            setOnEditTextClickListener(emailClickListener)
            addTextChangedListener(FieldTextWatcher(this))
        }
        passwordEditText = root.findViewById<StickyTextInputLayout>(R.id.edit_password)?.apply {
            setOnEditTextClickListener(passwordClickListener)
            setOnShowHideClickListener(showHideClickListener)
            addTextChangedListener(FieldTextWatcher(this))
            editText?.setOnEditorActionListener(this@LoginFormFragment)
        }

        // The phone field starts with the country chosen before a recreation, or else with the
        // build's default country (R.integer.app_default_country_code, 0 for none) or the device's.
        if (savedInstanceState != null) {
            setCountry(savedInstanceState.getSerializable(EXTRA_COUNTRY_CODE) as? Country)
        } else {
            setCountry(readDeviceCountry())
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        // A country dialog that outlived a recreation reports to this instance.
        restoreTargetFragment(CountryCodeDialogFragment.TAG, this, REQUEST_CODE_COUNTRY_CODE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(EXTRA_COUNTRY_CODE, selectedCountry)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_COUNTRY_CODE -> if (resultCode == Activity.RESULT_OK) {
                val country = data?.getSerializableExtra(CountryCodeDialogFragment.EXTRA_COUNTRY_CODE) as? Country

                // Only a different country changes the field and clears its error.
                if (country != null && selectedCountry != country) {
                    phoneEditText?.error = null
                    setCountry(country)
                }

                phoneEditText?.let {
                    if (it.text.isEmpty()) {
                        it.editText?.let { editText -> ViewUtils.showSoftKeyboard(editText) }
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The keyboard's done action submits the form, but only while the screen's submit button is
     * enabled.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val done = actionId == EditorInfo.IME_ACTION_DONE
        if (done && isSubmitButtonEnabled()) {
            submit()
        }
        return done
    }

    private fun readDeviceCountry(): Country =
        try {
            val locale = ResourceUtils.getLocale(context)
            var countryCode = context?.resources?.getInteger(R.integer.app_default_country_code) ?: 0
            if (countryCode == 0) {
                countryCode = PhoneUtils.getInstance().getCountryCodeForRegion(locale.country)
            }
            Country(null, countryCode, locale.country)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Error reading country from device, defaulted to $DEFAULT_COUNTRY", e)
            DEFAULT_COUNTRY
        }

    /**
     * A null country leaves the code shown in the phone field as it is.
     */
    private fun setCountry(country: Country?) {
        selectedCountry = country
        country?.code?.let { phoneEditText?.countryCode = it }
    }

    /**
     * Called after any field's text changed (the field's own error is already cleared).
     */
    protected abstract fun onAnyTextChanged()

    protected abstract fun isSubmitButtonEnabled(): Boolean

    /**
     * Sends the form, as the screen's submit button does.
     */
    protected abstract fun submit()

    protected abstract fun onCountryCodeClicked()

    protected abstract fun onPhoneEditTextClicked()

    protected abstract fun onEmailEditTextClicked()

    protected abstract fun onPasswordEditTextClicked()

    protected abstract fun onShowPasswordClicked()

    protected abstract fun onHidePasswordClicked()

    private inner class FieldTextWatcher(editText: StickyTextInputLayout) : ClearErrorTextWatcher(editText) {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            onAnyTextChanged()
        }
    }

    companion object {
        private val TAG = LoginFormFragment::class.java.simpleName

        private const val EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE"
        private const val REQUEST_CODE_COUNTRY_CODE = 9998
        private val DEFAULT_COUNTRY = Country(null, 1, Locale.US.country)
    }
}
