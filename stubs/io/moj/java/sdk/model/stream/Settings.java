// Stand-in for the SDK's activity Settings model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.stream;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** Which activities (notifications) a vehicle sends. */
public class Settings implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("EnableTripStartActivity")
    private Boolean enableTripStartActivity;
    @SerializedName("EnableTripCompletedActivity")
    private Boolean enableTripCompletedActivity;
    @SerializedName("EnableLowFuelActivity")
    private Boolean enableLowFuelActivity;
    @SerializedName("EnableSpeedActivity")
    private Boolean enableSpeedActivity;
    @SerializedName("EnableSeatbeltEngagedActivity")
    private Boolean enableSeatbeltEngagedActivity;
    @SerializedName("EnableSeatbeltDisengagedActivity")
    private Boolean enableSeatbeltDisengagedActivity;
    @SerializedName("EnableDriverSeatbeltEngagedActivity")
    private Boolean enableDriverSeatbeltEngagedActivity;
    @SerializedName("EnableDriverSeatbeltDisengagedActivity")
    private Boolean enableDriverSeatbeltDisengagedActivity;
    @SerializedName("EnablePassengerSeatbeltEngagedActivity")
    private Boolean enablePassengerSeatbeltEngagedActivity;
    @SerializedName("EnablePassengerSeatbeltDisengagedActivity")
    private Boolean enablePassengerSeatbeltDisengagedActivity;
    @SerializedName("EnableDisturbanceActivity")
    private Boolean enableDisturbanceActivity;
    @SerializedName("EnableTowActivity")
    private Boolean enableTowActivity;
    @SerializedName("EnableLowBrakeFluidWarningActivity")
    private Boolean enableLowBrakeFluidWarningActivity;
    @SerializedName("EnableMaintenanceReminderActivity")
    private Boolean enableMaintenanceReminderActivity;
    @SerializedName("EnableCheckEngineActivity")
    private Boolean enableCheckEngineActivity;
    @SerializedName("EnableLowBatteryActivity")
    private Boolean enableLowBatteryActivity;
    @SerializedName("EnableDtcActivity")
    private Boolean enableDtcActivity;
    @SerializedName("EnableRecallActivity")
    private Boolean enableRecallActivity;
    @SerializedName("EnableAirFilterMaintenanceActivity")
    private Boolean enableAirFilterMaintenanceActivity;
    @SerializedName("LowFuelActivityMode")
    private LowFuelMode lowFuelActivityMode;

    public Boolean getEnableTripStartActivity() {
        return enableTripStartActivity;
    }

    public void setEnableTripStartActivity(Boolean enableTripStartActivity) {
        this.enableTripStartActivity = enableTripStartActivity;
    }

    public Boolean getEnableTripCompletedActivity() {
        return enableTripCompletedActivity;
    }

    public void setEnableTripCompletedActivity(Boolean enableTripCompletedActivity) {
        this.enableTripCompletedActivity = enableTripCompletedActivity;
    }

    public Boolean getEnableLowFuelActivity() {
        return enableLowFuelActivity;
    }

    public void setEnableLowFuelActivity(Boolean enableLowFuelActivity) {
        this.enableLowFuelActivity = enableLowFuelActivity;
    }

    public Boolean getEnableSpeedActivity() {
        return enableSpeedActivity;
    }

    public void setEnableSpeedActivity(Boolean enableSpeedActivity) {
        this.enableSpeedActivity = enableSpeedActivity;
    }

    public Boolean getEnableSeatbeltEngagedActivity() {
        return enableSeatbeltEngagedActivity;
    }

    public void setEnableSeatbeltEngagedActivity(Boolean enableSeatbeltEngagedActivity) {
        this.enableSeatbeltEngagedActivity = enableSeatbeltEngagedActivity;
    }

    public Boolean getEnableSeatbeltDisengagedActivity() {
        return enableSeatbeltDisengagedActivity;
    }

    public void setEnableSeatbeltDisengagedActivity(Boolean enableSeatbeltDisengagedActivity) {
        this.enableSeatbeltDisengagedActivity = enableSeatbeltDisengagedActivity;
    }

    public Boolean getEnableDriverSeatbeltEngagedActivity() {
        return enableDriverSeatbeltEngagedActivity;
    }

    public void setEnableDriverSeatbeltEngagedActivity(Boolean enableDriverSeatbeltEngagedActivity) {
        this.enableDriverSeatbeltEngagedActivity = enableDriverSeatbeltEngagedActivity;
    }

    public Boolean getEnableDriverSeatbeltDisengagedActivity() {
        return enableDriverSeatbeltDisengagedActivity;
    }

    public void setEnableDriverSeatbeltDisengagedActivity(Boolean enableDriverSeatbeltDisengagedActivity) {
        this.enableDriverSeatbeltDisengagedActivity = enableDriverSeatbeltDisengagedActivity;
    }

    public Boolean getEnablePassengerSeatbeltEngagedActivity() {
        return enablePassengerSeatbeltEngagedActivity;
    }

    public void setEnablePassengerSeatbeltEngagedActivity(Boolean enablePassengerSeatbeltEngagedActivity) {
        this.enablePassengerSeatbeltEngagedActivity = enablePassengerSeatbeltEngagedActivity;
    }

    public Boolean getEnablePassengerSeatbeltDisengagedActivity() {
        return enablePassengerSeatbeltDisengagedActivity;
    }

    public void setEnablePassengerSeatbeltDisengagedActivity(Boolean enablePassengerSeatbeltDisengagedActivity) {
        this.enablePassengerSeatbeltDisengagedActivity = enablePassengerSeatbeltDisengagedActivity;
    }

    public Boolean getEnableDisturbanceActivity() {
        return enableDisturbanceActivity;
    }

    public void setEnableDisturbanceActivity(Boolean enableDisturbanceActivity) {
        this.enableDisturbanceActivity = enableDisturbanceActivity;
    }

    public Boolean getEnableTowActivity() {
        return enableTowActivity;
    }

    public void setEnableTowActivity(Boolean enableTowActivity) {
        this.enableTowActivity = enableTowActivity;
    }

    public Boolean getEnableLowBrakeFluidWarningActivity() {
        return enableLowBrakeFluidWarningActivity;
    }

    public void setEnableLowBrakeFluidWarningActivity(Boolean enableLowBrakeFluidWarningActivity) {
        this.enableLowBrakeFluidWarningActivity = enableLowBrakeFluidWarningActivity;
    }

    public Boolean getEnableMaintenanceReminderActivity() {
        return enableMaintenanceReminderActivity;
    }

    public void setEnableMaintenanceReminderActivity(Boolean enableMaintenanceReminderActivity) {
        this.enableMaintenanceReminderActivity = enableMaintenanceReminderActivity;
    }

    public Boolean getEnableCheckEngineActivity() {
        return enableCheckEngineActivity;
    }

    public void setEnableCheckEngineActivity(Boolean enableCheckEngineActivity) {
        this.enableCheckEngineActivity = enableCheckEngineActivity;
    }

    public Boolean getEnableLowBatteryActivity() {
        return enableLowBatteryActivity;
    }

    public void setEnableLowBatteryActivity(Boolean enableLowBatteryActivity) {
        this.enableLowBatteryActivity = enableLowBatteryActivity;
    }

    public Boolean getEnableDtcActivity() {
        return enableDtcActivity;
    }

    public void setEnableDtcActivity(Boolean enableDtcActivity) {
        this.enableDtcActivity = enableDtcActivity;
    }

    public Boolean getEnableRecallActivity() {
        return enableRecallActivity;
    }

    public void setEnableRecallActivity(Boolean enableRecallActivity) {
        this.enableRecallActivity = enableRecallActivity;
    }

    public Boolean getEnableAirFilterMaintenanceActivity() {
        return enableAirFilterMaintenanceActivity;
    }

    public void setEnableAirFilterMaintenanceActivity(Boolean enableAirFilterMaintenanceActivity) {
        this.enableAirFilterMaintenanceActivity = enableAirFilterMaintenanceActivity;
    }

    public LowFuelMode getLowFuelActivityMode() {
        return lowFuelActivityMode;
    }

    public void setLowFuelActivityMode(LowFuelMode lowFuelActivityMode) {
        this.lowFuelActivityMode = lowFuelActivityMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Settings that = (Settings) o;
        return Objects.equals(enableTripStartActivity, that.enableTripStartActivity)
                && Objects.equals(enableTripCompletedActivity, that.enableTripCompletedActivity)
                && Objects.equals(enableLowFuelActivity, that.enableLowFuelActivity)
                && Objects.equals(enableSpeedActivity, that.enableSpeedActivity)
                && Objects.equals(enableSeatbeltEngagedActivity, that.enableSeatbeltEngagedActivity)
                && Objects.equals(enableSeatbeltDisengagedActivity, that.enableSeatbeltDisengagedActivity)
                && Objects.equals(enableDriverSeatbeltEngagedActivity, that.enableDriverSeatbeltEngagedActivity)
                && Objects.equals(enableDriverSeatbeltDisengagedActivity, that.enableDriverSeatbeltDisengagedActivity)
                && Objects.equals(enablePassengerSeatbeltEngagedActivity, that.enablePassengerSeatbeltEngagedActivity)
                && Objects.equals(enablePassengerSeatbeltDisengagedActivity, that.enablePassengerSeatbeltDisengagedActivity)
                && Objects.equals(enableDisturbanceActivity, that.enableDisturbanceActivity)
                && Objects.equals(enableTowActivity, that.enableTowActivity)
                && Objects.equals(enableLowBrakeFluidWarningActivity, that.enableLowBrakeFluidWarningActivity)
                && Objects.equals(enableMaintenanceReminderActivity, that.enableMaintenanceReminderActivity)
                && Objects.equals(enableCheckEngineActivity, that.enableCheckEngineActivity)
                && Objects.equals(enableLowBatteryActivity, that.enableLowBatteryActivity)
                && Objects.equals(enableDtcActivity, that.enableDtcActivity)
                && Objects.equals(enableRecallActivity, that.enableRecallActivity)
                && Objects.equals(enableAirFilterMaintenanceActivity, that.enableAirFilterMaintenanceActivity)
                && Objects.equals(lowFuelActivityMode, that.lowFuelActivityMode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enableTripStartActivity, enableTripCompletedActivity, enableLowFuelActivity,
                enableSpeedActivity, enableSeatbeltEngagedActivity, enableSeatbeltDisengagedActivity,
                enableDriverSeatbeltEngagedActivity, enableDriverSeatbeltDisengagedActivity,
                enablePassengerSeatbeltEngagedActivity, enablePassengerSeatbeltDisengagedActivity,
                enableDisturbanceActivity, enableTowActivity, enableLowBrakeFluidWarningActivity,
                enableMaintenanceReminderActivity, enableCheckEngineActivity,
                enableLowBatteryActivity, enableDtcActivity, enableRecallActivity,
                enableAirFilterMaintenanceActivity, lowFuelActivityMode);
    }

    /** How low fuel is notified: at a fixed level, or by the smart fuel prediction. */
    public enum LowFuelMode {
        @SerializedName("Low") LOW("Low"),
        @SerializedName("Smart") SMART("Smart");

        private final String key;

        LowFuelMode(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
