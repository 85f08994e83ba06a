/*
 * Binds the two-factor layout for AuthenticationFragment. On construction it wires the resend link
 * back to the fragment and focuses the keyboard on the PIN field. Afterwards the fragment calls in
 * to read the PIN, show the masked number and toggle the error view, with views looked up on each
 * call.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.authentication

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.view.ViewUtils

class AuthenticationPresenter(private val view: View, private val fragment: AuthenticationFragment) {

  private val context: Context = view.context

  init {
    view.findViewById<TextView>(R.id.text_resend)
        .setOnClickListener { fragment.resendCode() }
    // Posted with a 300 ms delay so the keyboard request happens after construction returns,
    // rather than during view setup.
    view.postDelayed({
      val text = view.findViewById<EditText>(R.id.pin)
      ViewUtils.showSoftKeyboard(text)
    }, 300)
  }

  fun updatePhoneNumber(phoneNumber: String?) {
    phoneNumber?.let {
      // For example, "6045551234" keeps "34" and becomes "(***) ***-**34"; an empty number leaves
      // no digits after the mask.
      val lastTwoDigits = it.takeLast(2)
      val partialNumber = "(***) ***-**".plus(lastTwoDigits)

      view.findViewById<TextView>(R.id.description).text = context
          .getString(R.string.glovebox_two_factor_description, partialNumber)
    }
  }

  fun getPin(): String {
    return view.findViewById<EditText>(R.id.pin).text.toString()
  }

  fun showError(show: Boolean) {
    view.findViewById<TextView>(R.id.error).visibility = if (show) View.VISIBLE else View.GONE
  }
}
