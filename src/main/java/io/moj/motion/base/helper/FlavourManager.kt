/*
 * Answers per-brand feature questions from boolean, string and integer resources, so behaviour
 * changes with the resource set built into the app. `MojioBrandManager` classifies devices by
 * matching IMEI prefixes against per-type string arrays and remembers the last T-Mobile brand mix
 * it detected. `MojioMR1Manager` caches firmware versions by Mojio id in a concurrent map and
 * decides MR1 status from that cache only, so versions must be added before `isMR1Device` can
 * return true. `isFeatureSupported` combines that cache with resource flags, and the top-level
 * Context extensions expose further flags without needing a manager instance.
 */
package io.moj.motion.base.helper

import android.content.Context

import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Vehicle
import io.moj.motion.base.R
import io.moj.motion.base.model.Feature

import java.util.concurrent.ConcurrentHashMap

class FlavourManager(private val context: Context) {
    /**
     * `tacs` is the resource id of a string array holding the IMEI prefixes for that device type.
     */
    enum class MojioType(val tacs: Int) {
        MDI(R.array.mdi_imeis_in_range), METRO(R.array.metro_imeis_in_range), TMUS(R.array.tmus_imeis_in_range)
    }

    /**
     * Created on first access and then kept, so `lastKnownTMobileType` is only meaningful when
     * read through this same instance.
     */
    val mojioBrandManager by lazy { MojioBrandManager(context) }

    val mojioMR1Manager by lazy { MojioMR1Manager() }

    /**
     * Inverted flag: quick-accept mode applies when the sign-up screen does not show the terms
     * checkbox.
     */
    fun isTermsOfServiceQuickAcceptMode(): Boolean {
        return !context.resources.getBoolean(R.bool.sign_up_show_tos_checkbox)
    }

    fun isDataCollectionAndUseSupporting(): Boolean {
        return context.resources.getBoolean(R.bool.sign_up_show_dcu_checkbox)
    }


    fun roadsideAssistanceOpenMapForScheduleRepair(): Boolean {
        return context.resources.getBoolean(R.bool.roadside_assistance_open_map_for_schedule_repair)
    }

    fun isRecallEnabled(): Boolean {
        return context.resources.getBoolean(R.bool.notification_recall_enabled)
    }

    fun isTowAlertEnabled(): Boolean {
        return context.resources.getBoolean(R.bool.notification_tow_alert_enabled)
    }

    /**
     * True exactly when the resources enable the onboarding insert-SIM screen.
     */
    fun isZTEDevice(): Boolean {
        return context.resources.getBoolean(R.bool.onboarding_show_insert_sim_screen)
    }

    fun supportsRoadsideAssistanceDigitalExperience(): Boolean {
        return context.resources.getBoolean(R.bool.roadside_assistance_digital_flow_enabled)
    }

    fun supportsRepairPal(): Boolean {
        return context.resources.getBoolean(R.bool.services_repairpal_enabled)
    }

    fun supportsRepairShops(): Boolean {
        return context.resources.getBoolean(R.bool.services_repair_shops_enabled)
    }

    fun supportsThirdPartyApps(): Boolean {
        return context.resources.getBoolean(R.bool.menu_third_party_apps_enabled)
    }

    fun supportAlexa(): Boolean {
        return context.resources.getBoolean(R.bool.menu_alexa_enabled)
    }

    fun supportADAC(): Boolean {
        return context.resources.getBoolean(R.bool.services_adac_enabled)
    }

    fun supportServices(): Boolean {
        // Roadside support comes from the Context extension rather than a member, so it can also
        // be checked without a FlavourManager.
        return context.supportsRoadsideAssistance() || supportsRepairPal() || supportADAC()
    }

    fun supportPaymentMethods(): Boolean {
        return context.resources.getBoolean(R.bool.account_payment_enabled)
    }

    /**
     * SMART_MAINTENANCE needs both a cached MR1 firmware version and a non-null `nextService`.
     * SMART_FUEL and LOW_FUEL read the same flag with opposite signs, so exactly one of them is
     * supported. Any feature not listed is supported.
     */
    fun isFeatureSupported(feature: Feature, vehicle: Vehicle?, mojio: Mojio?): Boolean {
        return when (feature) {
            Feature.SEATBELTS, Feature.BRAKE_FLUID ->
                mojioMR1Manager.isMR1Device(mojio)
            Feature.SMART_MAINTENANCE ->
                mojioMR1Manager.isMR1Device(mojio) && vehicle?.nextService != null
            Feature.SMART_FUEL ->
                context.isSmartFuelRecommendationSupported()
            Feature.LOW_FUEL ->
                !context.isSmartFuelRecommendationSupported()
            else -> true
        }
    }

    /**
     * Holds resource ids for the DNS URL and the support contact. TmusMetro carries 0 for both, an
     * id Android never assigns, so it cannot be resolved directly.
     */
    enum class TMobileType(val dnsResId: Int, val helpAndFeedback: Int) {
        TmusOnly(R.string.about_dns_url_tmus, R.string.customer_support_contact_tmus),
        MetroOnly(R.string.about_dns_url_metro, R.string.customer_support_contact_metro),
        TmusMetro(0,0),
        Undefined(R.string.about_dns_url, R.string.customer_support_contact)
    }

    class MojioBrandManager(private val context: Context) {
        /**
         * Stays Undefined until `detectTMobileBrandByImeis` runs, and is then overwritten by every
         * detection, including one that yields Undefined.
         */
        private var lastKnownTMobileType = TMobileType.Undefined

        fun isMdiDevice(imei: String?): Boolean {
            return if (imei != null) isImeiTypeOf(imei, MojioType.MDI) else false
        }

        private fun isMetroDevice(imei: String?): Boolean {
            return if (imei != null) isImeiTypeOf(imei, MojioType.METRO) else false
        }

        private fun isTmusDevice(imei: String?): Boolean {
            return if (imei != null) isImeiTypeOf(imei, MojioType.TMUS) else false
        }

        /**
         * Returns on the first array entry that is a prefix of the IMEI; for example, the entry
         * "123456" matches IMEI "123456789012345".
         */
        private fun isImeiTypeOf(imei: String, mojioType: MojioType): Boolean {
            context.resources?.getStringArray(mojioType.tacs)?.let { codes ->
                for (code in codes) {
                    if (imei.startsWith(code)) return true
                }
            }
            return false
        }

        fun getLastKnownTMobileType(): TMobileType {
            return lastKnownTMobileType
        }

        fun onboardingContactSupport(imei: String?): Int {
            // Metro is tested first, so an IMEI matching both arrays gets the Metro contact; a
            // null or unmatched IMEI gets the generic contact.
            return when {
                isMetroDevice(imei) -> {
                    R.string.onboarding_customer_support_contact_metro
                }
                isTmusDevice(imei) -> {
                    R.string.onboarding_customer_support_contact_tmus
                }
                else -> {
                    R.string.onboarding_customer_support_contact
                }
            }
        }

        /**
         * Folds the list into one brand. For example, [metro IMEI, T-Mobile IMEI] goes Undefined →
         * MetroOnly → TmusMetro, and once TmusMetro is reached it never changes. Unmatched IMEIs
         * keep the current value, an empty list gives Undefined, and an IMEI in both arrays counts
         * as Metro.
         */
        fun detectTMobileBrandByImeis(imeis: List<String>): TMobileType {
            var brand = TMobileType.Undefined
            for (imei in imeis) {
                brand = when {
                    isImeiTypeOf(imei, MojioType.METRO) -> {
                        if(brand == TMobileType.TmusOnly || brand == TMobileType.TmusMetro) {
                            TMobileType.TmusMetro
                        }else {
                            TMobileType.MetroOnly
                        }
                    }
                    isImeiTypeOf(imei, MojioType.TMUS) -> {
                        if(brand == TMobileType.MetroOnly || brand == TMobileType.TmusMetro) {
                            TMobileType.TmusMetro
                        }else {
                            TMobileType.TmusOnly
                        }
                    }
                    else -> {
                        brand
                    }
                }
            }
            lastKnownTMobileType = brand
            return brand
        }

        fun detectTMobileBrandByMojios(mojios: List<Mojio>): TMobileType {
            return detectTMobileBrandByImeis(mojios.map { it.imei })
        }
    }

    class MojioMR1Manager() {
        /**
         * The firmware threshold is compared as a Double.
         */
        private val mr1DeviceFirmwareStartVersion: Double = 3.05
        /**
         * Maps Mojio id to the raw main firmware version string; the concurrent map allows updates
         * and lookups from different threads.
         */
        private val mojiosVersionsMap: ConcurrentHashMap<String, String> by lazy { ConcurrentHashMap<String, String>() }

        /**
         * Only ids already present in the cache can qualify.
         */
        fun isMR1Device(mojio: Mojio?): Boolean {
            if (mojio == null) {
                return false
            }
            val mojioId = mojio.id ?: return false
            val mojioVersion = mojiosVersionsMap[mojioId] ?: return false
            // Parses the text after the first "-". For example, "X-3.07" gives 3.07 ≥ 3.05 → true.
            // With no dash, indexOf is -1, so the whole string is parsed. "3.1" gives 3.1 and
            // counts as MR1, while "3.1.2" fails to parse and gives false.
            val deviceVersion = mojioVersion
                    .substring(mojioVersion.indexOf("-") + 1).toDoubleOrNull()
            return deviceVersion != null && deviceVersion >= mr1DeviceFirmwareStartVersion
        }

        fun addOrUpdateMojiosVersions(mojios: List<Mojio>?) {
            if (mojios != null) {
                for (mojio in mojios) {
                    addOrUpdateMojioVersion(mojio)
                }
            }
        }

        /**
         * Entries with a null id or version are skipped, so an earlier cached version for that id
         * is kept; otherwise the entry is overwritten.
         */
        fun addOrUpdateMojioVersion(mojio: Mojio?) {
            if (mojio != null &&
                    mojio.id != null &&
                    mojio.mainFirmwareVersion != null) {
                mojiosVersionsMap[mojio.id] = mojio.mainFirmwareVersion
            }
        }

        /**
         * After clearing, `isMR1Device` returns false for every Mojio until versions are added
         * again.
         */
        fun clearMojiosVersions() {
            mojiosVersionsMap.clear()
        }
    }
}

fun Context.supportsRoadsideAssistance(): Boolean {
    return this.resources.getBoolean(R.bool.roadside_assistance_enabled)
}

fun Context.isGloveboxAuthenticationEnabled(): Boolean {
    return this.resources.getBoolean(R.bool.glovebox_authentication_enabled)
}

/**
 * A non-empty string resource acts as the flag. With a null mojio, `isMdiDevice(null)` is false,
 * so only that string decides the result.
 */
fun Context.showWiFiAdditionalFeatures(mojio: Mojio? = null,
                                       mojioBrandManager :FlavourManager.MojioBrandManager): Boolean {
    val showWiFiAdditionalFeatures = this.resources
            .getString(R.string.wifi_show_additional_features)
    return showWiFiAdditionalFeatures.isNotEmpty() && !mojioBrandManager.isMdiDevice(mojio?.imei)
}

/**
 * A non-empty string resource means the URL setting is shown.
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
 * Null yields false, and the comparison is strict: with a limit of 5, a count of 4 passes and 5
 * fails.
 */
fun Context.isBelowMaxDevicesAllowance(amountOfDevices: Int?): Boolean {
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

fun Context.timelineHasExport(): Boolean {
    // Export is offered when either the export flag or the business-expensing flag is on.
    return this.resources.getBoolean(R.bool.timeline_show_export_trip_results) || this.resources.getBoolean(R.bool.timeline_business_expensing_enabled)
}

fun Context.isApptentiveEnabled(): Boolean {
    return this.resources.getBoolean(R.bool.app_apptentive_enabled)
}

/**
 * The key and signature read here feed ApptentiveManager's SDK configuration.
 */
fun Context.apptentiveKey(): String {
    return this.resources.getString(R.string.app_apptentive_key)
}

fun Context.apptentiveSignature(): String {
    return this.resources.getString(R.string.app_apptentive_signature)
}

fun Context.isSmartFuelRecommendationSupported(): Boolean {
    return this.resources.getBoolean(R.bool.notification_smart_fuel_recommendation_enabled)
}
