package io.moj.mobile.android.motion.data.model.payment

import com.google.gson.annotations.SerializedName

/**
 * A payment method (card) the user keeps for paid services; stored locally under its [id].
 */
class PaymentMethod(
    @SerializedName("Id")
    var id: String? = null,
    /** The card network, e.g. "Visa". */
    @SerializedName("Brand")
    var brand: String? = null,
    /** The last four digits of the card number. */
    @SerializedName("Last4")
    var last4: String? = null
)
