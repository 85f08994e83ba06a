package io.moj.mobile.android.motion.ui.home.contextualcard.card

import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.android.motion.R

/**
 * Invites the user to tag business trips; the action opens the timeline with its tutorial. All
 * instances are equal, as the card carries no data.
 */
class BusinessTripCard : ContextualCard(RiskSeverity.NONE), HasTitleRes, HasStringResContent,
    HasButtonAction {

    override val titleRes = R.string.card_business_trip_title

    override val contentRes = R.string.card_business_trip_body

    override val actionTitleRes = R.string.card_business_trip_action

    override fun equals(other: Any?): Boolean = other is BusinessTripCard

    override fun hashCode(): Int = BusinessTripCard::class.java.hashCode()
}

/**
 * The vehicle lacks a VIN, an odometer or (where required) a license plate.
 */
data class IncompleteCarProfileCard(
    val vehicleId: String
) : ContextualCard(RiskSeverity.NONE), HasTitleRes, HasStringResContent, HasButtonAction {

    override val titleRes = R.string.card_incomplete_car_profile_title

    override val contentRes = R.string.card_incomplete_car_profile_body

    override val actionTitleRes = R.string.card_incomplete_car_profile_action
}

/**
 * Invites the user to create a geofence; [hasGeofence] tells the geofence screen whether to skip
 * its intro.
 */
data class CreateGeofenceCard(
    val hasGeofence: Boolean
) : ContextualCard(RiskSeverity.NONE), HasTitleRes, HasStringResContent, HasButtonAction {

    override val titleRes = R.string.card_create_geofence_title

    override val contentRes = R.string.card_create_geofence_body

    override val actionTitleRes = R.string.card_create_geofence_action
}

/**
 * A geofence that applies to no vehicle; the action opens it for editing.
 */
data class IncompleteGeofenceCard(
    val geofenceId: String,
    val geofenceName: String?
) : ContextualCard(RiskSeverity.NONE), HasTitleRes, HasFormattedStringResContent, HasButtonAction {

    override val titleRes = R.string.card_incomplete_geofence_title

    override val contentRes = R.string.card_incomplete_geofence_body

    override val contentResArgs: Array<out Any>
        get() = arrayOf(geofenceName ?: "")

    override val actionTitleRes = R.string.card_incomplete_geofence_action

    companion object {
        fun newInstance(geofence: Geofence): IncompleteGeofenceCard {
            return IncompleteGeofenceCard(geofence.id.orEmpty(), geofence.name)
        }
    }
}

/**
 * SOS is available but no emergency contact is set up yet.
 */
data class SosSetupCard(
    val vehicleId: String
) : ContextualCard(RiskSeverity.NONE), HasTitleRes, HasStringResContent, HasButtonAction {

    override val titleRes = R.string.card_sos_setup_title

    override val contentRes = R.string.card_sos_setup_body

    override val actionTitleRes = R.string.card_sos_setup_action
}

/**
 * Sends an SOS for the vehicle to the emergency contacts.
 */
data class SosSendCard(
    val vehicleId: String
) : ContextualCard(RiskSeverity.NONE), HasTitleRes, HasStringResContent, HasButtonAction {

    override val titleRes = R.string.card_sos_send_title

    override val contentRes = R.string.card_sos_send_body

    override val actionTitleRes = R.string.card_sos_send_action
}
