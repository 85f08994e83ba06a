package io.moj.mobile.android.motion.data.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R

/**
 * A vehicle together with how the user chose to show it (pin colour and model icon, kept in the
 * vehicle storage) and whether it is shown on the map.
 */
class DecoratedVehicle(
    val vehicle: Vehicle,
    val decoration: Decoration?,
    val showOnMap: Boolean
) {

    class Decoration(
        var color: AssetColor?,
        var model: Model?
    )

    /**
     * The vehicle body styles a user can pick as the vehicle's icon. The storage key is what the
     * vehicle storage keeps.
     */
    enum class Model(
        val storageKey: String,
        @DrawableRes val onlineIconId: Int,
        @StringRes val stringResId: Int,
        val showInSelector: Boolean = true
    ) {
        SEDAN("Sedan", R.drawable.ic_vehicle_model_sedan, R.string.vehicle_model_sedan),
        HATCHBACK("Hatchback", R.drawable.ic_vehicle_model_hatchback, R.string.vehicle_model_hatchback),
        SUV("Suv", R.drawable.ic_vehicle_model_suv, R.string.vehicle_model_suv),
        PICKUP("Pickup", R.drawable.ic_vehicle_model_pickup, R.string.vehicle_model_pickup),
        VAN("Van", R.drawable.ic_vehicle_model_van, R.string.vehicle_model_van);

        companion object {
            /**
             * The model stored under the given key, ignoring case; SEDAN for a null or unknown key.
             */
            @JvmStatic
            fun fromString(storageKey: String?): Model =
                values().firstOrNull { it.storageKey.equals(storageKey, true) } ?: SEDAN
        }
    }
}
