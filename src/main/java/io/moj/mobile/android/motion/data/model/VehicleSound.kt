package io.moj.mobile.android.motion.data.model

import com.google.gson.annotations.SerializedName

/**
 * The notification sounds chosen for one vehicle, one [SoundSetting] per kind of notification
 * (null when never chosen). The sounds of all vehicles are kept in the user's storage under
 * "Motion.Sound.Vehicles" as one JSON map from vehicle id to VehicleSound.
 */
class VehicleSound {

    @SerializedName("TripStart")
    var tripStart: SoundSetting? = null

    @SerializedName("TripComplete")
    var tripComplete: SoundSetting? = null

    /** Also the sound of the smart fuel notification. */
    @SerializedName("LowFuel")
    var lowFuel: SoundSetting? = null

    @SerializedName("Speed")
    var speed: SoundSetting? = null

    @SerializedName("Seatbelt")
    var seatbelt: SoundSetting? = null

    @SerializedName("Disturbance")
    var disturbance: SoundSetting? = null

    @SerializedName("Towing")
    var towing: SoundSetting? = null

    @SerializedName("BrakeFluidLevel")
    var brakeFluidLevel: SoundSetting? = null

    @SerializedName("MaintenanceReminder")
    var maintenanceReminder: SoundSetting? = null

    @SerializedName("CheckEngine")
    var checkEngine: SoundSetting? = null

    @SerializedName("LowBattery")
    var lowBattery: SoundSetting? = null

    @SerializedName("Dtc")
    var dtc: SoundSetting? = null

    @SerializedName("Recalls")
    var recalls: SoundSetting? = null

    @SerializedName("AirFilter")
    var airFilter: SoundSetting? = null

    companion object {
        /** A vehicle whose every notification plays the default sound. */
        @JvmStatic
        fun newDefault(): VehicleSound = VehicleSound().apply {
            tripStart = SoundSetting.newDefault()
            tripComplete = SoundSetting.newDefault()
            lowFuel = SoundSetting.newDefault()
            speed = SoundSetting.newDefault()
            seatbelt = SoundSetting.newDefault()
            disturbance = SoundSetting.newDefault()
            towing = SoundSetting.newDefault()
            brakeFluidLevel = SoundSetting.newDefault()
            maintenanceReminder = SoundSetting.newDefault()
            checkEngine = SoundSetting.newDefault()
            lowBattery = SoundSetting.newDefault()
            dtc = SoundSetting.newDefault()
            recalls = SoundSetting.newDefault()
            airFilter = SoundSetting.newDefault()
        }
    }
}
