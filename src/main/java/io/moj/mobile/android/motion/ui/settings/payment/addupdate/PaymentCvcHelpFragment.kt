/*
 * Inflates a fixed layout explaining where the card's security code is printed. It reads no
 * arguments, keeps no state and registers no listeners.
 */
package io.moj.mobile.android.motion.ui.settings.payment.addupdate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.moj.mobile.android.motion.R

/**
 * Where to find the card's security code (CVC).
 */
class PaymentCvcHelpFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_payment_cvc_help, container, false)
}
