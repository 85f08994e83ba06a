/*
 * Builds the home screen's contextual card list for one asset's vehicle from its device, trips,
 * gas stations, geofences, roadside request and SOS contacts, together with Android resource flags
 * and stored preferences. The public extension forwards everything to a private builder. That
 * builder runs a fixed sequence of mostly independent checks, each appending zero or more cards to
 * one mutable list. It then returns that list sorted by each card's getPriority(). Insertion order
 * therefore decides the final order only among cards of equal priority, and only where a later
 * check reads or removes an earlier card. An asset without a vehicle yields an empty list.
 */
package io.moj.mobile.android.motion.ui.home.contextualcard

import android.content.Context

import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.android.motion.data.model.Geofence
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
import io.moj.mobile.android.motion.ui.home.contextualcard.card.OilWarningType
import io.moj.mobile.android.motion.ui.home.contextualcard.card.RoadsideRequestBookedCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.RoadsideRequestCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.RoadsideRequestSentCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.SmartFuelCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.SosSendCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.SosSetupCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.TirePressureWarningCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.getPriority
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.getNormalDTCs
import io.moj.mobile.android.motion.util.extension.hasWarning
import io.moj.mobile.android.motion.util.extension.getBoolean
import io.moj.mobile.android.motion.util.extension.hasVeryLowWarning
import io.moj.mobile.android.motion.util.extension.hasLowWarning
import io.moj.mobile.android.motion.util.extension.hasHighWarning
import io.moj.mobile.android.motion.util.extension.hasPressureWarning
import io.moj.mobile.android.motion.util.extension.isTirePressureVeryLow
import io.moj.mobile.android.motion.util.extension.isTirePressureLow
import io.moj.mobile.android.motion.util.extension.isTirePressureSensorError
import io.moj.mobile.android.motion.util.extension.isTirePressureIssue
import io.moj.mobile.android.motion.util.extension.hasAirFilterAlert
import io.moj.mobile.android.motion.util.extension.hasBatteryAlert
import io.moj.motion.base.core.model.enums.AllstateRequestStatus
import io.moj.motion.base.core.model.opis.GasStation
import io.moj.motion.base.core.model.vehicles.VehicleState
import io.moj.motion.base.helper.isSmartFuelRecommendationSupported
import io.moj.motion.base.helper.isAutomaticCrashDetectionEnabled
import io.moj.motion.base.preferences.Preference
import io.moj.motion.data.model.sos.SosContact

/**
 * Public entry point; passes every argument unchanged to the private builder, so both share the
 * same null handling and ordering rules.
 */
fun Asset.generateContextualCards(
    context: Context,
    device: Device?,
    trips: List<Trip>?,
    gasStations: List<GasStation>?,
    smartGasStation: GasStation?,
    geofences: List<Geofence>?,
    allstateRequestResponse: RoadsideCardData?,
    sosContacts: List<SosContact>?
) = generateVehicleContextualCards(context, device, trips, gasStations, smartGasStation, geofences, allstateRequestResponse, sosContacts)

/**
 * Fills a mutable list inside apply and then sorts it with sortedBy, which is a stable sort, so
 * cards with equal priority keep the order in which the checks below added them.
 */
private fun Asset.generateVehicleContextualCards(
    context: Context,
    device: Device?,
    trips: List<Trip>?,
    gasStations: List<GasStation>?,
    smartGasStation: GasStation?,
    geofences: List<Geofence>?,
    allstateRequestResponse: RoadsideCardData?,
    sosContacts: List<SosContact>?
): List<ContextualCard> = mutableListOf<ContextualCard>().apply {
    // Leaving apply early returns the still empty list, and sorting an empty list gives an empty
    // result, so no other input is read when the asset has no vehicle.
    val vehicle = vehicle?.vehicle ?: return@apply

    allstateRequestResponse?.let {
        // A cancelled or completed roadside request produces no card at all; a null request data
        // object also produces none.
        if (it.request.status != AllstateRequestStatus.CANCELLED && it.request.status != AllstateRequestStatus.COMPLETED)
            // NEW_JOB gives a "sent" card built from the localized service type name and request
            // id; BOOKED gives the booked card; every other active status falls through to the
            // generic roadside request card.
            when (it.request.status) {
                AllstateRequestStatus.NEW_JOB -> {
                    val serviceTypeDisplayedName = context.getString(it.serviceType.displayedNameResId)
                    add(RoadsideRequestSentCard.newInstance(serviceTypeDisplayedName, it.request.id))
                }
                AllstateRequestStatus.BOOKED -> {
                    add(RoadsideRequestBookedCard.newInstance(allstateRequestResponse, allstateRequestResponse.getCardTitleArgs(context)))
                }
                else -> {
                    add(RoadsideRequestCard.newInstance(allstateRequestResponse, allstateRequestResponse.getCardTitleArgs(context)))
                }
            }
    }

    // A vehicle with no mojioId gets the unplugged card, while the offline card below is only
    // added when mojioId is non-null, so these two cards never appear together.
    if (vehicle.mojioId == null) {
        remove(DeviceOfflineCard)
        add(DeviceUnpluggedCard)
    }

    // The offline check takes precedence: an offline vehicle never gets the awaiting-first-trip
    // card. When online, a null trips list adds nothing and only a loaded but empty list does.
    if (VehicleUtils.isOfflineState(VehicleState.fromVehicle(vehicle))) {
        if (vehicle.mojioId != null) {
            add(DeviceOfflineCard)
        }
    } else if (trips != null) {
        if (trips.isEmpty()) add(AwaitingFirstTripCard)
    }

    // The warning timestamp is read through safe calls, so a missing predictive maintenance block
    // or warning passes a null timestamp into the conversion.
    if (vehicle.hasAirFilterAlert()) {
        add(
            AirFilterAlertCard.newInstance(
                vehicle.id,
                VehicleUtils.normalizeVehicleName(context, vehicle),
                TimeUtils.convertTimestampToMillis(vehicle.predictiveMaintenance?.airFilterPredictiveWarning?.timestamp)
            )
        )
    }

    // Same pattern as the air filter card, reading the battery predictive warning instead.
    if (vehicle.hasBatteryAlert()) {
        add(
            BatteryAlertCard.newInstance(
                vehicle.id,
                VehicleUtils.normalizeVehicleName(context, vehicle),
                TimeUtils.convertTimestampToMillis(vehicle.predictiveMaintenance?.batteryPredictiveWarning?.timestamp)
            )
        )
    }

    // Keeps only codes whose ignored flag is exactly false, so codes with a null flag are dropped
    // as well; an empty or null result adds no DTC card.
    getNormalDTCs(vehicle)?.filter { it.ignored == false }
        ?.takeIf { it.isNotEmpty() }?.let { dtcList ->
            if (dtcList.size == 1) {
                // Exactly one remaining code gets a detailed card; two or more get a single
                // MultipleDtcCard holding the whole filtered list.
                val code = dtcList.first()
                // Null parts become empty strings, e.g. description "Misfire" and code "P0300"
                // give "Misfire (P0300)", while a null description gives " (P0300)".
                val description = "${code.description ?: ""} (${code.code ?: ""})"
                // With instructions present, the card title is the combined description and the
                // body is the instructions; without them, the title is the generic detected text
                // and the body falls back to the description.
                val instructions = code.instructions ?: description
                add(
                    DtcCard.newInstance(
                        vehicle.id,
                        code,
                        if (code.instructions != null) description else context.getString(R.string.card_dtc_detected),
                        instructions,
                        code.timestamp,
                        VehicleUtils.normalizeVehicleName(context, vehicle)
                    )
                )
            } else {
                add(MultipleDtcCard(vehicle.id, dtcList))
            }
        }

    // The four oil checks are separate ifs rather than an else chain, so one reading can add
    // several oil cards; all use HIGH severity and differ only in title, message and
    // OilWarningType.
    vehicle.engineOil?.let { engineOil ->
        if (engineOil.hasVeryLowWarning()) {
            add(
                OilWarningCard.newInstance(
                    vehicle.id,
                    context.getString(R.string.vehicle_timeline_type_oil_level),
                    context.getString(R.string.card_oil_level_very_low_issue_message),
                    engineOil.timestamp,
                    VehicleUtils.normalizeVehicleName(context, vehicle),
                    OilWarningType.LEVEL_VERY_LOW,
                    RiskSeverity.HIGH
                )
            )
        }
        if (engineOil.hasLowWarning()) {
            add(
                OilWarningCard.newInstance(
                    vehicle.id,
                    context.getString(R.string.vehicle_timeline_type_oil_level),
                    context.getString(R.string.card_oil_level_low_issue_message),
                    engineOil.timestamp,
                    VehicleUtils.normalizeVehicleName(context, vehicle),
                    OilWarningType.LEVEL_LOW,
                    RiskSeverity.HIGH
                )
            )
        }
        if (engineOil.hasHighWarning()) {
            add(
                OilWarningCard.newInstance(
                    vehicle.id,
                    context.getString(R.string.vehicle_timeline_type_oil_level),
                    context.getString(R.string.card_oil_level_high_issue_message),
                    engineOil.timestamp,
                    VehicleUtils.normalizeVehicleName(context, vehicle),
                    OilWarningType.LEVEL_HIGH,
                    RiskSeverity.HIGH
                )
            )
        }
        // Pressure uses the oil pressure title rather than the oil level title shared by the three
        // level checks above.
        if (engineOil.hasPressureWarning()) {
            add(
                OilWarningCard.newInstance(
                    vehicle.id,
                    context.getString(R.string.vehicle_timeline_type_oil_pressure),
                    context.getString(R.string.card_oil_pressure_issue_message),
                    engineOil.timestamp,
                    VehicleUtils.normalizeVehicleName(context, vehicle),
                    OilWarningType.PRESSURE_LOW,
                    RiskSeverity.HIGH
                )
            )
        }
    }

    // This else-if chain adds at most one tire card, and the first match wins: very low (HIGH),
    // then low, sensor error and a generic issue (all MEDIUM).
    vehicle.tirePressure?.let { tp ->
        if (tp.isTirePressureVeryLow()) {
            add(
                TirePressureWarningCard.newInstance(
                    vehicle.id,
                    context.getString(R.string.vehicle_dtc_tire_pressure_very_low),
                    context.getString(R.string.card_tire_pressure_very_low_message),
                    tp.timestamp,
                    VehicleUtils.normalizeVehicleName(context, vehicle),
                    RiskSeverity.HIGH
                )
            )
        } else if (tp.isTirePressureLow()) {
            add(
                TirePressureWarningCard.newInstance(
                    vehicle.id,
                    context.getString(R.string.vehicle_dtc_tire_pressure_low),
                    context.getString(R.string.card_tire_pressure_low_message),
                    tp.timestamp,
                    VehicleUtils.normalizeVehicleName(context, vehicle),
                    RiskSeverity.MEDIUM
                )
            )
        } else if (tp.isTirePressureSensorError()) {
            add(
                TirePressureWarningCard.newInstance(
                    vehicle.id,
                    context.getString(R.string.vehicle_dtc_tire_pressure_sensor_error),
                    context.getString(R.string.vehicle_dtc_tire_pressure_sensor_error_instructions),
                    tp.timestamp,
                    VehicleUtils.normalizeVehicleName(context, vehicle),
                    RiskSeverity.MEDIUM
                )
            )
        } else if (tp.isTirePressureIssue()) {
            add(
                TirePressureWarningCard.newInstance(
                    vehicle.id,
                    context.getString(R.string.vehicle_dtc_tire_pressure_issue),
                    context.getString(R.string.vehicle_dtc_tire_pressure_issue_instructions),
                    tp.timestamp,
                    VehicleUtils.normalizeVehicleName(context, vehicle),
                    RiskSeverity.MEDIUM
                )
            )
        }
    }

    // HIGH and CRITICAL battery severity add the same card; any other severity, or a missing
    // battery reading, adds none. device?.mojio is null when no device is given.
    if (vehicle.battery?.riskSeverity == RiskSeverity.HIGH) {
        add(LowBatteryCard.newInstance(vehicle, device?.mojio))
    } else if (vehicle.battery?.riskSeverity == RiskSeverity.CRITICAL) {
        add(LowBatteryCard.newInstance(vehicle, device?.mojio))
    }

    // Brake fluid warnings are always reported with LOW severity.
    vehicle.brakeFluid?.let {
        if (it.hasWarning()) {
            add(BrakeFluidWarningCard.newInstance(vehicle.id, it.timestamp, VehicleUtils.normalizeVehicleName(context, vehicle), RiskSeverity.LOW))
        }
    }

    // BUSINESS CARD
    if (context.resources.getBoolean(R.bool.context_card_show_business_tagging) && trips != null && trips.size >= 5) {
        // Requires the resource flag and at least five loaded trips; the preference defaults to
        // true, so the card shows until that preference is stored as false.
        if (Preference.SHOW_BUSINESS_CARD.getBooleanValue(context, true)) add(BusinessTripCard())
    }

    // INCOMPLETE CAR PROFILE
    val isCompleted = !vehicle.vin.isNullOrEmpty() && (VehicleUtils.hasOdometerBeenSetByUser(vehicle) || VehicleUtils.hasRealOdometerValue(vehicle)) &&
            if (context.getBoolean(R.bool.context_card_license_plate_mandatory_field)) {
                !vehicle.licensePlate.isNullOrEmpty()
            } else {
                true
            }
    // Failing any one of those conditions adds the incomplete profile card.
    if (!isCompleted) {
        add(IncompleteCarProfileCard(vehicle.id))
    }

    // Needs both feature support and a recommended station; a null station adds nothing.
    if (isSmartFuelRecommendationSupported(context) && smartGasStation != null)
        add(SmartFuelCard.newInstance(context, vehicle, smartGasStation))


    // Only MEDIUM, HIGH or CRITICAL fuel severity adds a card; the resource flag picks the variant
    // that links to gas stations, and the gasStations list is passed on even when null.
    vehicle.fuelLevel?.takeIf { it.riskSeverity == RiskSeverity.MEDIUM || it.riskSeverity == RiskSeverity.HIGH || it.riskSeverity == RiskSeverity.CRITICAL }?.let {
        add(
            if (context.getBoolean(R.bool.dashboard_fuel_linking_to_gas_stations_enabled))
                GasStationsLowFuelCard.newInstance(context, vehicle, gasStations, it)
            else
                LowFuelCard.newInstance(context, vehicle, gasStations, it)
        )
    }

    // With the create card not hidden, an empty geofence list adds the create card; a non-empty
    // list makes takeIf return null, so the elvis branch adds an incomplete card for the first
    // geofence whose assetIds is non-null and empty. A null geofence list adds nothing.
    if (!Preference.HIDE_CREATE_GEOFENCE_CARD.getBooleanValue(context, false)) {
        geofences?.takeIf { it.isEmpty() }?.let {
            add(CreateGeofenceCard(geofences.isNotEmpty()))
        } ?: geofences?.find { it.assetIds?.isEmpty() == true }?.let {
            add(IncompleteGeofenceCard.newInstance(it))
        }
    } else {
        // With the create card hidden, only the incomplete geofence check runs; geofences whose
        // assetIds is null never count as incomplete.
        geofences?.find { it.assetIds?.isEmpty() == true }?.let {
            add(IncompleteGeofenceCard.newInstance(it))
        }
    }

    // Automatic crash detection INFO CARD
    if (isAutomaticCrashDetectionEnabled(context)) {
        // Vehicle ids in this stored set suppress the info card for that vehicle; a null set means
        // the card is added for every vehicle.
        val filterList = Preference.SHOW_AUTOMATIC_CRASH_DETECTION_INFO_CARD.getStringSet(context)
        if (filterList == null || !filterList.contains(vehicle.id)) add(AutomaticCrashDetectionInfoCard(vehicle.id))
    }

    // Requires the SOS resource flag and the preference, which defaults to true. A null or empty
    // contact list gives the setup card; any contact gives the send card instead, so at most one
    // of the two is added.
    if (context.resources.getBoolean(R.bool.account_sos_enabled) && Preference.SHOW_SOS_CARD.getBooleanValue(context, true)) {
        if (sosContacts.isNullOrEmpty()) {
            add(SosSetupCard(vehicle.id))
        } else add(SosSendCard(vehicle.id))
    }
}.sortedBy { it.getPriority() }
