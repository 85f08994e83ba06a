/*
 * Collects card details, checks them locally and submits them to the services API as a new payment
 * method. onSave calls readCard, which either marks the first bad field and stops, or builds the
 * request, which is then sent while a progress dialog is shown. AddCardCallback reports back
 * through onCardAdded. That closes the progress dialog and then either offers a retry or passes
 * the new id to the hosting activity.
 */
package io.moj.mobile.android.motion.ui.settings.payment.addupdate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.model.payment.PaymentCardRequest
import io.moj.mobile.android.motion.data.model.payment.PaymentMethod
import io.moj.mobile.module.utility.android.extension.TAG
import java.lang.ref.WeakReference
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

/**
 * Card entry: holder name, number, expiry (MM/YY) and CVC. Save sends the card and, once the
 * server made a payment method of it, returns its id to the caller.
 */
class PaymentAddCardFragment : PaymentAddUpdateFragment() {

    /**
     * These fields are set in onCreateView, so readCard must not run before the view exists.
     */
    private lateinit var nameEditText: EditText
    private lateinit var numberEditText: EditText
    private lateinit var expiryEditText: EditText
    private lateinit var cvcEditText: EditText

    override fun getScreenTitle(): String = getString(R.string.payment_add_card_screen_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_payment_add_card_layout, container, false)
        nameEditText = view.findViewById(R.id.edit_cardholder_name)
        numberEditText = view.findViewById(R.id.edit_card_number)
        expiryEditText = view.findViewById(R.id.edit_card_expiry)
        cvcEditText = view.findViewById(R.id.edit_card_cvc)
        view.findViewById<View>(R.id.txt_cvc_help).setOnClickListener {
            startActivity(HelpActivity.newCvcHelpIntent(requireContext()))
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Once the activity exists, the host shows its save button, and tapping it reaches onSave.
        paymentAddUpdateActivity?.showSaveButton(true)
    }

    override fun onSave() {
        // Invalid input stops here, before any progress dialog or request.
        val card = readCard() ?: return
        dialogHelper?.showProgress(R.string.payment_saving_progress_msg)
        getKoin().get<MojioClient>().servicesApi!!.addPaymentMethod(card).enqueue(AddCardCallback(this))
    }

    /**
     * Null, with the first wrong field marked, when the entry is not complete. The errors of an
     * earlier check are cleared first.
     */
    private fun readCard(): PaymentCardRequest? {
        val name = nameEditText.text.toString().trim()
        // Spaces and dashes are stripped, so "4242 4242 4242 4242" becomes 16 digits.
        val number = numberEditText.text.toString().filter { it.isDigit() }
        // Accepts two digits, a slash and two digits, with optional spaces around the slash, such
        // as "09 / 27". Anything else gives null.
        val expiry = EXPIRY_PATTERN.matchEntire(expiryEditText.text.toString().trim())
        val cvc = cvcEditText.text.toString().trim()
        val month = expiry?.groupValues?.get(1)?.toInt()
        // Errors are cleared first, so a field fixed since the last attempt loses its mark.
        listOf(nameEditText, numberEditText, expiryEditText, cvcEditText).forEach { it.error = null }
        when {
            // The checks run in this order and stop at the first failure, so at most one field is
            // marked per attempt.
            name.isEmpty() -> nameEditText.error = getString(R.string.payment_error_required)
            number.length !in 12..19 -> numberEditText.error = getString(R.string.payment_error_card_number)
            // A month of 00 or 13 fails, while "09 / 27" passes with month 9.
            month == null || month !in 1..12 -> expiryEditText.error = getString(R.string.payment_error_expiry)
            // The CVC must be three or four digits. When every check passes, the year is 2000 plus
            // the two digits, so "09 / 27" sends month 9 and year 2027.
            cvc.length !in 3..4 || !cvc.all { it.isDigit() } -> cvcEditText.error = getString(R.string.payment_error_cvc)
            else -> return PaymentCardRequest(name, number, month, 2000 + expiry.groupValues[2].toInt(), cvc)
        }
        // This line is reached only after one of the branches above has set an error.
        return null
    }

    private fun onCardAdded(paymentMethodId: String?) {
        dialogHelper?.dismissProgress()
        // A null id covers both a failed request and a successful response whose body has no id.
        if (paymentMethodId == null) {
            dialogHelper?.showRetryError(true)
        } else {
            paymentAddUpdateActivity?.onPaymentMethodAdded(paymentMethodId)
        }
    }

    /**
     * The fragment is held weakly, so a pending request does not keep a closed screen in memory.
     */
    private class AddCardCallback(parent: PaymentAddCardFragment) : LoggingCallback<PaymentMethod>(parent.context, parent.TAG) {
        private val parentRef = WeakReference(parent)

        override fun onCallbackResponse(call: Call<PaymentMethod>, response: Response<PaymentMethod>) {
            // Results for a fragment that was collected or detached are dropped. A non-2xx
            // response is passed on as null, which leads to the retry path.
            parentRef.get()?.takeIf { it.isAdded }?.onCardAdded(
                if (response.isSuccessful) response.body()?.id else null
            )
        }

        override fun onCallbackFailure(call: Call<PaymentMethod>, t: Throwable) {
            // A network or conversion failure takes the same retry path as a rejected response.
            parentRef.get()?.takeIf { it.isAdded }?.onCardAdded(null)
        }
    }

    companion object {
        /**
         * Group 1 is the month and group 2 is the two-digit year.
         */
        private val EXPIRY_PATTERN = Regex("(\\d{2})\\s*/\\s*(\\d{2})")

        fun newArguments() = Bundle()

        fun newInstance() = PaymentAddCardFragment().also { it.arguments = newArguments() }
    }
}
