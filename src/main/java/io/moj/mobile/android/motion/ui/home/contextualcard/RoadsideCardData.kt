package io.moj.mobile.android.motion.ui.home.contextualcard

import android.content.Context
import io.moj.motion.base.core.model.AllstateActiveRequestResponse
import io.moj.motion.base.core.model.enums.AllstateServiceType
import java.io.Serializable

/**
 * The open roadside request of the selected vehicle, as the home cards show it.
 */
data class RoadsideCardData(
    val request: AllstateActiveRequestResponse,
    val serviceType: AllstateServiceType,
    val providerName: String?,
    val phone: String?
) : Serializable {

    /**
     * Arguments of the card titles: the name of the requested service.
     */
    fun getCardTitleArgs(context: Context): Array<String> =
        arrayOf(context.getString(serviceType.displayedNameResId))

    companion object {
        /**
         * Null for a request that names no service type.
         */
        fun fromRequest(request: AllstateActiveRequestResponse): RoadsideCardData? =
            request.serviceType?.let { serviceType ->
                RoadsideCardData(request, serviceType, request.providerName, request.providerPhone)
            }
    }
}
