package io.moj.mobile.android.motion.ui.features.vehicles.repairpal.services

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.RoadsideAssistanceActivity
import io.moj.motion.base.helper.FlavourManager

/**
 * Opens roadside assistance for [vehicle]. When the roadside terms are not accepted yet
 * ([roadsideAccepted] false) the activity asks for them first.
 */
fun navigateToRoadside(fragment: Fragment, roadsideAccepted: Boolean, vehicle: DecoratedVehicle) {
    val context = fragment.context ?: return
    fragment.startActivity(newRoadsideIntent(context, vehicle.vehicle.id, vehicle.vehicle.vin, roadsideAccepted))
}

/**
 * The analog flow (call the provider) is used unless the flavour offers the digital request flow.
 */
internal fun newRoadsideIntent(context: Context, vehicleId: String?, vin: String?, roadsideAccepted: Boolean): Intent =
    RoadsideAssistanceActivity.newRoadsideAssistanceIntent(
        context,
        vehicleId,
        vin,
        roadsideAccepted,
        !FlavourManager(context).supportsRoadsideAssistanceDigitalExperience(),
        false
    )
