package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.confirm_service

import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.model.AllstateRequest
import io.moj.motion.base.core.model.enums.AllstateServiceType

/**
 * What the provider will do for the requested service, shown above the request summary.
 */
@StringRes
internal fun getRequestDescription(allstateRequest: AllstateRequest): Int = when (allstateRequest.serviceType) {
    AllstateServiceType.TOW -> R.string.service_request_description_tow
    AllstateServiceType.FLAT_TIRE -> R.string.service_request_description_flat_tire
    AllstateServiceType.LOCKOUT -> R.string.service_request_description_lockout
    AllstateServiceType.JUMP_START -> R.string.service_request_description_jump_start
    AllstateServiceType.FUEL_DELIVERY -> R.string.service_request_description_fuel_delivery
}

/**
 * The title of the map: where the vehicle is picked up for a tow, where the help goes otherwise.
 */
@StringRes
internal fun getLocationHeader(allstateRequest: AllstateRequest): Int = when (allstateRequest.serviceType) {
    AllstateServiceType.TOW -> R.string.service_request_location_header_tow
    else -> R.string.service_request_location_header
}

/**
 * The contact details as they are shown, read as properties by the request screen.
 */
internal val RoadsideServiceRequestPresenter.name: String
    get() = getName()

internal val RoadsideServiceRequestPresenter.email: String
    get() = getEmail()

internal val RoadsideServiceRequestPresenter.phone: String
    get() = getPhone()
