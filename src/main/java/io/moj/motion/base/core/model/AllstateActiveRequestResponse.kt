package io.moj.motion.base.core.model

import com.google.gson.annotations.SerializedName
import io.moj.motion.base.core.model.enums.AllstateRequestStatus
import io.moj.motion.base.core.model.enums.AllstateServiceType
import java.io.Serializable

/**
 * A roadside assistance request of the user that is still open.
 */
data class AllstateActiveRequestResponse(
    @SerializedName("id")
    val id: String? = null,
    /** VIN of the vehicle the request was made for. */
    @SerializedName("vin")
    val vin: String? = null,
    @SerializedName("status")
    val status: AllstateRequestStatus? = null,
    @SerializedName("serviceType")
    val serviceType: AllstateServiceType? = null,
    @SerializedName("providerName")
    val providerName: String? = null,
    @SerializedName("providerPhone")
    val providerPhone: String? = null,
    /** Last known position of the provider's truck, when one is assigned. */
    @SerializedName("providerLatitude")
    val providerLatitude: Double? = null,
    @SerializedName("providerLongitude")
    val providerLongitude: Double? = null
) : Serializable
