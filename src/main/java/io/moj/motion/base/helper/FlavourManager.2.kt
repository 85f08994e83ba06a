package io.moj.motion.base.helper

import android.content.Context

import io.moj.java.sdk.model.Mojio
import io.moj.motion.base.R

/**
 * Each flag is read from resources on every call, so its value follows the resource set packaged
 * with the build and needs a Context.
 */
fun Context.supportsRoadsideAssistance(): Boolean {
    return this.resources.getBoolean(R.bool.roadside_assistance_enabled)
}

fun Context.isGloveboxAuthenticationEnabled(): Boolean {
    return this.resources.getBoolean(R.bool.glovebox_authentication_enabled)
}

/**
 * Additional Wi-Fi features show when the string resource is non-empty and the IMEI is not an MDI
 * device; with no mojio, a null IMEI goes to isMdiDevice.
 */
fun Context.showWiFiAdditionalFeatures(mojio: Mojio? = null,
                                       mojioBrandManager :FlavourManager.MojioBrandManager): Boolean {
    val showWiFiAdditionalFeatures = this.resources
            .getString(R.string.wifi_show_additional_features)
    return showWiFiAdditionalFeatures.isNotEmpty() && !mojioBrandManager.isMdiDevice(mojio?.imei)
}

/**
 * Only whether the string is empty is checked; its content is not used here.
 */
fun Context.showWiFiAccountSettingsUrl(): Boolean {
    val url = this.resources.getString(R.string.wifi_show_account_settings)
    return url.isNotEmpty()
}

fun Context.supportGasStations(): Boolean {
    return this.resources.getBoolean(R.bool.services_gas_station_enabled)
}

fun Context.supportTireScan(): Boolean {
    return this.resources.getBoolean(R.bool.services_tire_scan_enabled)
}

fun Context.supportDriverScoring(): Boolean {
    return this.resources.getBoolean(R.bool.timeline_driver_scoring_enabled)
}

fun Context.supportNewTripDetails(): Boolean {
    return this.resources.getBoolean(R.bool.timeline_new_trip_details)
}

fun Context.supportsVehicleImageApi(): Boolean {
    return this.resources.getBoolean(R.bool.vehicle_image_enabled)
}

fun Context.showWifiDataConsumptionExplanation(): Boolean {
    return this.resources
            .getBoolean(R.bool.wifi_show_data_consumption_explanation)
}

/**
 * A null count always gives false; otherwise the count is compared with the
 * update_service_mojios_to_sync limit.
 */
fun Context.isMaxDevicesAllowanceReached(amountOfDevices: Int?): Boolean {
    return amountOfDevices != null && amountOfDevices < this.resources.getInteger(R.integer.update_service_mojios_to_sync)
}

fun Context.isMenuDevicesEnabled(): Boolean {
    return this.resources.getBoolean(R.bool.menu_devices_enabled)
}

fun Context.isAutomaticCrashDetectionEnabled(): Boolean {
    return this.resources.getBoolean(R.bool.automatic_crash_detection_enabled)
}

fun Context.isBrowseFaqEnabled(): Boolean {
    return this.resources.getBoolean(R.bool.menu_browse_faqs_enabled)
}

fun Context.showAverageSpeedOnTripDetails(): Boolean {
    return this.resources.getBoolean(R.bool.trip_overview_show_average_speed)
}

fun Context.isFuelEfficiencyEnabled(): Boolean {
    return this.resources.getBoolean(R.bool.trip_overview_show_fuel_efficiency)
}

fun Context.streetViewEnabled(): Boolean {
    return this.resources.getBoolean(R.bool.home_street_view_enabled)
}

fun Context.timlineBizExpensingEnabled(): Boolean {
    return this.resources.getBoolean(R.bool.timeline_business_expensing_enabled)
}

/**
 * Export shows when either the export flag or business expensing is on, so turning off export
 * alone keeps it while expensing is enabled.
 */
fun Context.timelineHasExport(): Boolean {
    return this.resources.getBoolean(R.bool.timeline_show_export_trip_results) || this.resources.getBoolean(R.bool.timeline_business_expensing_enabled)
}

fun Context.isApptentiveEnabled(): Boolean {
    return this.resources.getBoolean(R.bool.app_apptentive_enabled)
}

fun Context.apptentiveKey(): String {
    return this.resources.getString(R.string.app_apptentive_key)
}

fun Context.apptentiveSignature(): String {
    return this.resources.getString(R.string.app_apptentive_signature)
}

fun Context.isSmartFuelRecommendationSupported(): Boolean {
    return this.resources.getBoolean(R.bool.notification_smart_fuel_recommendation_enabled)
}
