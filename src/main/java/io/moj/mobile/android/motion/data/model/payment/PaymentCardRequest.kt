package io.moj.mobile.android.motion.data.model.payment

import com.google.gson.annotations.SerializedName

/**
 * A debit or credit card the user adds as a payment method.
 */
data class PaymentCardRequest(
    @SerializedName("cardholderName")
    val cardholderName: String,
    @SerializedName("number")
    val number: String,
    @SerializedName("expMonth")
    val expMonth: Int,
    @SerializedName("expYear")
    val expYear: Int,
    @SerializedName("cvc")
    val cvc: String
)
