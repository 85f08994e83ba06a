package io.moj.mobile.android.motion.ui.home.contextualcard.analytics

import io.moj.mobile.android.motion.ui.home.contextualcard.card.AirFilterAlertCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.AutomaticCrashDetectionInfoCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.AwaitingFirstTripCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.BatteryAlertCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.BrakeFluidWarningCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.BusinessTripCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.ContextualCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.CreateGeofenceCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.DeviceOfflineCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.DeviceUnpluggedCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.DtcCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.GasStationsLowFuelCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.IncompleteCarProfileCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.IncompleteGeofenceCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.LowBatteryCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.LowFuelCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.MultipleDtcCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.OilWarningCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.RoadsideRequestBookedCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.RoadsideRequestCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.RoadsideRequestSentCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.SmartFuelCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.SosSendCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.SosSetupCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.TirePressureWarningCard
import io.moj.motion.base.analytics.Event

/**
 * The event every card tap records, whatever the card.
 */
fun ContextualCard.getTappedEvent(): Event = Event.CONTEXT_CARD_TAPPED

/**
 * The event naming the kind of card that was tapped; null for a kind without one.
 */
fun ContextualCard.getDetailedTappedEvent(): Event? = when (this) {
    is AirFilterAlertCard -> Event.CONTEXT_CARD_AIR_FILTER_TAPPED
    is AutomaticCrashDetectionInfoCard -> Event.CONTEXT_CARD_AUTOMATIC_CRASH_DETECTION_TAPPED
    is AwaitingFirstTripCard -> Event.CONTEXT_CARD_AWAITING_FIRST_TRIP_TAPPED
    is BatteryAlertCard -> Event.CONTEXT_CARD_BATTERY_ALERT_TAPPED
    is BrakeFluidWarningCard -> Event.CONTEXT_CARD_BRAKE_FLUID_TAPPED
    is BusinessTripCard -> Event.CONTEXT_CARD_BUSINESS_TRIP_TAPPED
    is CreateGeofenceCard -> Event.CONTEXT_CARD_CREATE_GEOFENCE_TAPPED
    is DeviceOfflineCard -> Event.CONTEXT_CARD_DEVICE_OFFLINE_TAPPED
    is DeviceUnpluggedCard -> Event.CONTEXT_CARD_DEVICE_UNPLUGGED_TAPPED
    is DtcCard -> Event.CONTEXT_CARD_DTC_TAPPED
    is GasStationsLowFuelCard -> Event.CONTEXT_CARD_GAS_STATIONS_LOW_FUEL_TAPPED
    is IncompleteCarProfileCard -> Event.CONTEXT_CARD_INCOMPLETE_CAR_PROFILE_TAPPED
    is IncompleteGeofenceCard -> Event.CONTEXT_CARD_INCOMPLETE_GEOFENCE_TAPPED
    is LowBatteryCard -> Event.CONTEXT_CARD_LOW_BATTERY_TAPPED
    is LowFuelCard -> Event.CONTEXT_CARD_LOW_FUEL_TAPPED
    is MultipleDtcCard -> Event.CONTEXT_CARD_MULTIPLE_DTC_TAPPED
    is OilWarningCard -> Event.CONTEXT_CARD_OIL_WARNING_TAPPED
    is RoadsideRequestCard -> Event.CONTEXT_CARD_ROADSIDE_REQUEST_TAPPED
    is RoadsideRequestBookedCard -> Event.CONTEXT_CARD_ROADSIDE_REQUEST_BOOKED_TAPPED
    is RoadsideRequestSentCard -> Event.CONTEXT_CARD_ROADSIDE_REQUEST_SENT_TAPPED
    is SmartFuelCard -> Event.CONTEXT_CARD_SMART_FUEL_TAPPED
    is SosSendCard -> Event.CONTEXT_CARD_SOS_SEND_TAPPED
    is SosSetupCard -> Event.CONTEXT_CARD_SOS_SETUP_TAPPED
    is TirePressureWarningCard -> Event.CONTEXT_CARD_TIRE_PRESSURE_TAPPED
    else -> null
}
