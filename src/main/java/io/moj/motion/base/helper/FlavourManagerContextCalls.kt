package io.moj.motion.base.helper

import android.content.Context
import io.moj.java.sdk.model.Mojio

/*
 * The build flags of FlavourManager.2.kt in the call form many screens use: the context passed as
 * the first argument (as Java callers of the file facade write them). A null context means the
 * screen is detached, so the feature counts as off.
 */

fun supportsRoadsideAssistance(context: Context?): Boolean = context?.supportsRoadsideAssistance() == true

fun isGloveboxAuthenticationEnabled(context: Context?): Boolean = context?.isGloveboxAuthenticationEnabled() == true

fun showWiFiAdditionalFeatures(
    context: Context?,
    mojio: Mojio?,
    mojioBrandManager: FlavourManager.MojioBrandManager
): Boolean = context?.showWiFiAdditionalFeatures(mojio, mojioBrandManager) == true

fun showWiFiAccountSettingsUrl(context: Context?): Boolean = context?.showWiFiAccountSettingsUrl() == true

fun supportGasStations(context: Context?): Boolean = context?.supportGasStations() == true

fun supportTireScan(context: Context?): Boolean = context?.supportTireScan() == true

fun supportDriverScoring(context: Context?): Boolean = context?.supportDriverScoring() == true

fun supportNewTripDetails(context: Context?): Boolean = context?.supportNewTripDetails() == true

fun supportsVehicleImageApi(context: Context?): Boolean = context?.supportsVehicleImageApi() == true

fun showWifiDataConsumptionExplanation(context: Context?): Boolean =
    context?.showWifiDataConsumptionExplanation() == true

fun isBelowMaxDevicesAllowance(context: Context?, amountOfDevices: Int?): Boolean =
    context?.isBelowMaxDevicesAllowance(amountOfDevices) == true

fun isMenuDevicesEnabled(context: Context?): Boolean = context?.isMenuDevicesEnabled() == true

fun isAutomaticCrashDetectionEnabled(context: Context?): Boolean = context?.isAutomaticCrashDetectionEnabled() == true

fun isBrowseFaqEnabled(context: Context?): Boolean = context?.isBrowseFaqEnabled() == true

fun streetViewEnabled(context: Context?): Boolean = context?.streetViewEnabled() == true

fun timlineBizExpensingEnabled(context: Context?): Boolean = context?.timlineBizExpensingEnabled() == true

fun isSmartFuelRecommendationSupported(context: Context?): Boolean =
    context?.isSmartFuelRecommendationSupported() == true
