package io.moj.mobile.android.motion.ui.settings.cars.edit.image

import android.content.Context
import android.content.Intent
import io.moj.mobile.android.motion.R
import io.moj.motion.base.helper.supportsVehicleImageApi
import io.moj.motion.base.preferences.Preference

/**
 * Offers the vehicle picture selection once, after the first login (HomeActivity sets
 * FUEL_MISSING_IMAGE_FLOW_NEW_USER_SHOW then): the first time home shows a vehicle, the picker
 * opens and the flag is cleared.
 */
object CarImageSelectionFlowHelper {

    /**
     * Called when the vehicle's trip is drawn on the home map after a first login.
     */
    fun tryStartNewUserFlow(context: Context, vehicleId: String) {
        tryStart(context, vehicleId)
    }

    /**
     * Called when a vehicle is selected on home.
     */
    fun tryStartExistingUserFlow(context: Context, vehicleId: String) {
        tryStart(context, vehicleId)
    }

    private fun tryStart(context: Context, vehicleId: String) {
        if (!context.resources.getBoolean(R.bool.vehicle_image_enabled) || !context.supportsVehicleImageApi()) {
            return
        }
        if (!Preference.FUEL_MISSING_IMAGE_FLOW_NEW_USER_SHOW.getBooleanValue(context, false)) {
            return
        }
        // Shown once only.
        Preference.FUEL_MISSING_IMAGE_FLOW_NEW_USER_SHOW.setValue(context, false)
        val intent = CarImageSelectionActivity.newIntent(context, vehicleId)
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
