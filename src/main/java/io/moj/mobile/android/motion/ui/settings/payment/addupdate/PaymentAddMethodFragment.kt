/*
 * First step of adding a payment method. It shows a screen whose debit or credit card row logs an
 * analytics event and asks the host activity to open the card entry fragment. The save action
 * stays hidden here because there is nothing to save, which is why onSave is empty.
 */
package io.moj.mobile.android.motion.ui.settings.payment.addupdate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.payment.list.PaymentMethodsFragment
import io.moj.motion.base.analytics.Event

class PaymentAddMethodFragment : PaymentAddUpdateFragment() {

    override fun getScreenTitle(): String = getString(R.string.payment_add_method_screen_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_payment_add_method_layout, container, false)

        view.findViewById<View>(R.id.debit_or_credit_card_layout).setOnClickListener {
            trackEvent(Event.PAYMENT_ADD_PAYMENT_METHOD_DEBIT_OR_CREDIT_TAPPED)
            // The safe call means a tap does nothing when the fragment is hosted by any other
            // activity.
            paymentAddUpdateActivity?.onAddCreditCardSelected()
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Hides the save action so the toolbar shows no save item while this choice screen is
        // visible.
        paymentAddUpdateActivity?.showSaveButton(false)
    }

    override fun onSave() {
        // Not needed
    }

    companion object {

        val TAG: String = PaymentMethodsFragment::class.java.name

        /**
         * No arguments are needed, so this returns an empty Bundle.
         */
        fun newArguments(): Bundle {
            return Bundle().apply {
            }
        }

        fun newInstance() = PaymentAddMethodFragment().also {
            it.arguments = newArguments()
        }
    }
}
