/*
 * Each call builds a fresh Settings of starting notification choices, so changing one result
 * leaves later defaults untouched.
 */
package io.moj.mobile.android.motion.util

import io.moj.java.sdk.model.stream.Settings

object SettingsUtils {

    /**
     * The notification settings a vehicle gets when it has none yet: every notification on, and
     * the fuel notification in its plain low fuel mode.
     */
    fun createNewDefaultSettings(): Settings {
        return Settings().apply {
            enableTripStartActivity = true
            enableTripCompletedActivity = true
            enableLowFuelActivity = true
            // Set with its switch, so new vehicles start in a known fuel alert mode.
            lowFuelActivityMode = Settings.LowFuelMode.LOW
            enableSpeedActivity = true
            // Seatbelt alerts are switched apart for any seat, driver and passenger, each
            // fastening and unfastening: six switches.
            enableSeatbeltEngagedActivity = true
            enableSeatbeltDisengagedActivity = true
            enableDriverSeatbeltEngagedActivity = true
            enableDriverSeatbeltDisengagedActivity = true
            enablePassengerSeatbeltEngagedActivity = true
            enablePassengerSeatbeltDisengagedActivity = true
            enableDisturbanceActivity = true
            enableTowActivity = true
            enableLowBrakeFluidWarningActivity = true
            enableMaintenanceReminderActivity = true
            enableCheckEngineActivity = true
            enableLowBatteryActivity = true
            enableDtcActivity = true
            enableRecallActivity = true
            // Air filter maintenance has a switch of its own, apart from the maintenance reminder.
            enableAirFilterMaintenanceActivity = true
        }
    }
}
