package io.moj.motion.base.core.model.enums

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import io.moj.motion.base.R

/**
 * The roadside services a user can ask for: the name shown for the service and the title of its
 * request screen.
 */
enum class AllstateServiceType(
    @StringRes val displayedNameResId: Int,
    @StringRes val requestScreenTitleResId: Int
) {
    @SerializedName("TOW")
    TOW(R.string.roadside_service_tow, R.string.roadside_request_title_tow),
    @SerializedName("FLAT_TIRE")
    FLAT_TIRE(R.string.roadside_service_flat_tire, R.string.roadside_request_title_flat_tire),
    @SerializedName("LOCKOUT")
    LOCKOUT(R.string.roadside_service_lockout, R.string.roadside_request_title_lockout),
    @SerializedName("JUMP_START")
    JUMP_START(R.string.roadside_service_jump_start, R.string.roadside_request_title_jump_start),
    @SerializedName("FUEL_DELIVERY")
    FUEL_DELIVERY(R.string.roadside_service_fuel_delivery, R.string.roadside_request_title_fuel_delivery)
}
