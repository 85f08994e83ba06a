/*
 * Gives each contextual card a numeric priority from a fixed class order: its index in
 * VEHICLE_CARDS_ORDER times 10, plus for a DtcCard 1 to 3 as severity falls, or 0 for other
 * severities.
 */
package io.moj.mobile.android.motion.ui.home.contextualcard.card

import io.moj.java.sdk.model.enums.RiskSeverity

/**
 * Gap between class slots, wider than the largest DTC offset of 3.
 */
private const val PRIORITY_STEP = 10

// Position in the card order times the step; DTC cards add an offset by severity.
val ContextualCard.priority
    get() = ContextualCard.VEHICLE_CARDS_ORDER.indexOf(this::class.java) * PRIORITY_STEP + if (this is DtcCard) {
        // DtcCard is index 5: CRITICAL gives 51, LOW 53; an unlisted class gets indexOf -1, so
        // -10.
        when (riskSeverity) {
            RiskSeverity.HIGH,
            RiskSeverity.CRITICAL -> 1

            RiskSeverity.MEDIUM -> 2

            RiskSeverity.LOW -> 3

            else -> 0
        }
    } else {
        0
    }

/**
 * Matched by exact runtime class and built once on first use.
 */
private val ContextualCard.Companion.VEHICLE_CARDS_ORDER: Array<Class<out ContextualCard>> by lazy {
    arrayOf(
        RoadsideRequestCard::class.java,
        DeviceUnpluggedCard::class.java,
        DeviceOfflineCard::class.java,
        AwaitingFirstTripCard::class.java,
        MultipleDtcCard::class.java,
        DtcCard::class.java,
        OilWarningCard::class.java,
        TirePressureWarningCard::class.java,
        AirFilterAlertCard::class.java,
        SmartFuelCard::class.java,
        GasStationsLowFuelCard::class.java,
        LowFuelCard::class.java,
        LowBatteryCard::class.java,
        BatteryAlertCard::class.java,
        AutomaticCrashDetectionInfoCard::class.java,
        SosSetupCard::class.java,
        CreateGeofenceCard::class.java,
        IncompleteGeofenceCard::class.java,
        BusinessTripCard::class.java,
        IncompleteCarProfileCard::class.java
    )
}
