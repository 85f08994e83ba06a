/*
 * Maps each constant to one key in a single private SharedPreferences file, together with a
 * clearOnLogout flag that the constant carries for other code to read. Every accessor opens the
 * file through getPrefs on each call, so a null Context makes reads return their default and
 * writes do nothing. Accessors that take keySuffix append it to the key, letting one constant
 * address many stored entries. The companion object finds a constant by its key and lists or
 * clears stored keys by prefix.
 */
package io.moj.motion.base.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * All the values are searched under preferences file.
 */
enum class Preference(val key: String, val clearOnLogout: Boolean) {
    /**
     * The second argument is clearOnLogout; constants such as the environment URLs and push ids
     * pass false and user data passes true.
     */
    ENVIRONMENT("environment", false),
    ENVIRONMENT_URL_IDENTITY("environment.url.identity", false),
    ENVIRONMENT_URL_V1_API("environment.url.v1Api", false),
    ENVIRONMENT_URL_LEGACY_API("environment.url.legacyApi", false),
    ENVIRONMENT_URL_SF_API("environment.url.sfApi", false),
    ENVIRONMENT_URL_PUSH("environment.url.push", false),
    ENVIRONMENT_URL_SERVICE("environment.url.service", false),
    ENVIRONMENT_URL_SERVICELINK("environment.url.servicelink", false),
    ENVIRONMENT_URL_WEBSOCKET("environment.url.websocket", false),
    ENVIRONMENT_URL_IMAGE("environment.url.image", false),
    FCM_INSTANCE_ID("fcm.instanceId", false),
    GCM_INSTANCE_ID("gcm.instanceId", false),
    FCM_INSTANCE_ID_FOR_OLD_SENDER_ID("gcm.instanceId.oldSenderId", false),
    PRIMARY_USER("user.primary.id", true),
    USER_EMAIL("user.email", true),
    USER_CREATED_ON_TIME("user.createdOnTime", true),
    DEVICE_ID("user.device.id", true),
    NETWORK_ERROR_DISMISS_TIME("ui.networkErrorDismissTime", true),
    GEOFENCE_SEARCH_HISTORY("ui.geofenceSearchHistory", true),
    GAS_STATIONS_HISTORY("ui.gasStationsHistory", true),
    PARKING_SEARCH_HISTORY("ui.parkingSearchHistory", true),
    SESSION_START_TIME("ui.sessionStartTime", true),
    MEASUREMENT_UNIT("ui.measurementUnit", false),
    SELECTED_ASSET("data.selectedAsset", true),
    CONNECTED_DEVICES_COUNT("data.connectedDevicesCount", true),
    VEHICLE_STATUS("data.vehicleStatus", true),
    RECALLS_READ_TIMESTAMP("data.recallsReadTimestamp", true),
    FCM_DEVICE_UUID("gcm.deviceGuid", false),
    LOCAL_TIME_OFFSET("settings.localTimeOffset", true),
    ALLSTATE_SEARCH_HISTORY("ui.allstateSearchHistory", true),
    SHOW_AUTOMATIC_CRASH_DETECTION_INFO_CARD("ui.showAutomaticCrashDetectionCard", false),
    SHOW_SOS_CARD("ui.showSosCard", false),
    SOUND_VEHICLE_SETTINGS("settings.vehicleSoundMap", true),
    SOUND_GEOFENCE_SETTINGS("settings.geofenceSoundMap", true),
    SHOW_VEHICLE_SCAN_FULL_SCREEN_ANIMATION("ui.showVehicleScanAnimation", false),
    SHOW_GLOVEBOX_AUTHENTICATION("ui.showGloveboxAuthentication", true),
    APP_REVIEW_DONT_SHOW_AGAIN("appReviewPrompt.dontshowagain", true),
    APP_REVIEW_STEP("appReviewPrompt.status", true),
    APP_REVIEW_LAUNCH_COUNT("appReviewPrompt.launchCount", true),
    APP_REVIEW_FIRST_LAUNCH("appReviewPrompt.dateFirstLaunch", true),
    APP_REVIEW_NEW_TRIP_COUNT("appReviewPrompt.newTripCount", true),
    APP_REVIEW_DETAIL_TRIP_COUNT("appReviewPrompt.detailTripCount", true),
    FUEL_MISSING_IMAGE_FLOW_NEW_USER_SHOW("ui.FuelMissingImageFlowNewUserShow", true),
    /** Ids of the vehicles whose owner has already been asked for a car image. */
    CAR_IMAGE_FLOW_PROMPTED_VEHICLES("ui.CarImageFlowPromptedVehicles", true),
    SHOW_DEBUG_INFO("ui.ShowDebugInfo", false),
    /**
     * The trailing dot fits suffixed use: suffix "x" yields "ui.ShowDebugInfo.HideSelected.x". A
     * prefix search for "ui.ShowDebugInfo" also matches these keys.
     */
    HIDE_SELECTED_DEBUG_INFO("ui.ShowDebugInfo.HideSelected.", false),
    SHOW_BUSINESS_CARD("ui.BusinessCard", false),
    HIDE_CREATE_GEOFENCE_CARD("ui.GeofenceCard", false),
    DONT_SHOW_LOCATION_SERVICE_AGAIN("DontShowLocationServiceAgain", true),
    APPLICATION_CRASHLOG("crashlog", false),
    CREATE_GEOFENCE_TOOLTIP_CLOSED("ui.CreateGeofenceTooltipClosed", true),
    SHOW_FIRST_TIRE_SCAN_COMPLETED_SCREEN("ui.ShowFirstTireScanCompletedScreen", false),
    TIRE_SCAN_IS_FIRST_TIME_OPENED("ui.TireScanIsFirstTimeOpened", false),
    GAS_STATION_SORT_PREF("data.selectedGasStationSorting", true),
    GAS_STATION_FILTER_PREF("data.selectedGasStationFilter", true),
    GAS_STATION_LOCATION_PREF("data.selectedGasStationLocation", true),
    TIMELINE_LAST_UPDATE_TIMESTAMP("timeline.lastUpdateTimestamp", true),
    FIREBASE_UUID("firebase.Id", true),
    FIREBASE_UUID_FOR_OLD_SENDER_ID("firebase.Id.oldSenderId", false),
    TERMINAL_UUID("terminal.uuid", true),
    TERMINAL_UUID_FOR_OLD_SENDER_ID("terminal.uuid.oldSenderId", false);

    /**
     * Returns null both when no preferences file is reachable and when the key has never been
     * stored.
     */
    fun getValue(context: Context): String? {
        return getPrefs(context)?.getString(key, null)
    }

    fun getBooleanValue(context: Context, defaultValue: Boolean): Boolean {
        // The elvis only covers a missing file; an absent key is already handled by the default
        // passed to getBoolean.
        return getPrefs(context)?.getBoolean(key, defaultValue) ?: defaultValue
    }

    /**
     * The stored key is key + keySuffix, so APP_REVIEW_LAUNCH_COUNT with suffix "2" reads
     * "appReviewPrompt.launchCount2". The empty default reads the bare key.
     */
    fun getIntValue(context: Context, defaultValue: Int, keySuffix: String = ""): Int {
        return getPrefs(context)?.getInt(key + keySuffix, defaultValue) ?: defaultValue
    }

    fun getLongValue(context: Context, defaultValue: Long = 0, keySuffix: String = ""): Long {
        return getPrefs(context)?.getLong(key + keySuffix, defaultValue) ?: defaultValue
    }

    fun setValue(context: Context, value: Boolean) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        getPrefs(context)?.edit()?.putBoolean(key, java.lang.Boolean.valueOf(value))?.apply()
    }

    fun setValue(context: Context, value: Int, keySuffix: String = "") {
        getPrefs(context)?.edit()?.putInt(key + keySuffix, Integer.valueOf(value))?.apply()
    }

    fun setValue(context: Context, value: Long, keySuffix: String = "") {
        getPrefs(context)?.edit()?.putLong(key + keySuffix, java.lang.Long.valueOf(value))?.apply()
    }

    /**
     * Passing null as value removes the key, as SharedPreferences.Editor.putString does for null.
     */
    fun setValue(context: Context, value: String?, immediate: Boolean = false) {
        val editor = getPrefs(context)?.edit()?.putString(key, value)
        // commit writes to disk synchronously on the calling thread, and its success result is
        // discarded here; apply returns at once.
        if (immediate) {
            editor?.commit()
        } else {
            editor?.apply()
        }
    }

    /**
     * Returns whether the value of preference for key exists
     */
    fun isSet(context: Context): Boolean {
        // Checks the bare key only, so entries stored under a suffix are not detected.
        return getPrefs(context)?.contains(key) ?: false
    }

    /**
     * Removes a preference
     */
    fun remove(context: Context, keySuffix: String = "") {
        // Must be given the same suffix used when writing, or a different entry is removed.
        getPrefs(context)?.edit()?.remove(key + keySuffix)?.apply()
    }

    fun putStringSet(context: Context, value: Set<String?>) {
        getPrefs(context)?.edit()?.putStringSet(key, value)?.apply()
    }

    /**
     * SharedPreferences documents that the returned set must not be modified; copy it before
     * changing and storing it again.
     */
    fun getStringSet(context: Context): Set<String?>? {
        return getPrefs(context)?.getStringSet(key, null)
    }

    companion object {
        private const val FILE = "preferences"

        /**
         * Linear scan over all constants that returns the first exact key match, or null for an
         * unknown key.
         */
        fun fromKey(key: String): Preference? {
            for (preference in values()) {
                if (preference.key == key) {
                    return preference
                }
            }
            return null
        }

        fun getPrefs(context: Context?): SharedPreferences? {
            // Every call asks the Context for the same file name in private mode.
            return context?.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        }

        fun getListWithPrefix(context: Context?, prefix: String): List<String> {
            val list: MutableList<String> = ArrayList<String>()
            val prefs = getPrefs(context)
            if (prefs != null) {
                // Matching is a plain startsWith on the raw key. Prefix "ui." therefore returns
                // keys from many constants, not only those of one constant.
                for (key in prefs.all.keys) {
                    if (key.startsWith(prefix)) {
                        list.add(key)
                    }
                }
            }
            return list
        }

        fun clearListWithPrefix(context: Context?, prefix: String) {
            val prefs = getPrefs(context)
            // A null file leaves the editor null, and the whole method then does nothing.
            val editor = if (prefs != null) getPrefs(context)?.edit() else null
            if (prefs != null && editor != null) {
                // All matching removals go into one editor and are written together by the single
                // apply below.
                for (key in prefs.all.keys) {
                    if (key.startsWith(prefix)) {
                        editor.remove(key)
                    }
                }
                editor.apply()
            }
        }
    }
}
