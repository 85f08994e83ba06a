// Stand-in for the SDK's Trip model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.model.enums.ScoreErrorReason;
import io.moj.java.sdk.model.values.Distance;
import io.moj.java.sdk.model.values.FuelEfficiency;
import io.moj.java.sdk.model.values.HarshEvent;
import io.moj.java.sdk.model.values.IdleEvent;
import io.moj.java.sdk.model.values.Location;
import io.moj.java.sdk.model.values.Odometer;
import io.moj.java.sdk.model.values.Rpm;
import io.moj.java.sdk.model.values.Speed;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Trip extends MojioObject {

    private static final long serialVersionUID = 1L;

    /** Epoch milliseconds. */
    /** The vehicle that made the trip; the trips of a vehicle are selected by it locally. */
    @SerializedName("VehicleId")
    private String vehicleId;
    @SerializedName("StartTimestamp")
    private Long startTimestamp;
    /** Epoch milliseconds. */
    @SerializedName("EndTimestamp")
    private Long endTimestamp;
    @SerializedName("Completed")
    private Boolean completed;
    /** Milliseconds. */
    @SerializedName("Duration")
    private Long duration;
    @SerializedName("Distance")
    private Distance distance;
    @SerializedName("StartOdometer")
    private Odometer startOdometer;
    @SerializedName("EndOdometer")
    private Odometer endOdometer;
    @SerializedName("MaxSpeed")
    private Speed maxSpeed;
    @SerializedName("FuelEfficiency")
    private FuelEfficiency fuelEfficiency;
    @SerializedName("MaxRPM")
    private Rpm maxRPM;
    @SerializedName("IdleEvents")
    private IdleEvent[] idleEvents;
    @SerializedName("HarshEvents")
    private HarshEvent[] harshEvents;
    @SerializedName("HarshAcclCount")
    private Integer harshAcclCount;
    @SerializedName("HarshDecelCount")
    private Integer harshDecelCount;
    /** From 0 to 1. */
    @SerializedName("DriverScore")
    private Float driverScore;
    /** From 0 to 1. */
    @SerializedName("AverageDriverScore")
    private Float averageDriverScore;
    @SerializedName("ScoreErrorReason")
    private ScoreErrorReason scoreErrorReason;
    @SerializedName("Tags")
    private List<String> tags;
    @SerializedName("Polyline")
    private String polyline;
    @SerializedName("StartLocation")
    private Location startLocation;
    @SerializedName("EndLocation")
    private Location endLocation;

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public Long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(Long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public Long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(Long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Distance getDistance() {
        return distance;
    }

    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    public Odometer getStartOdometer() {
        return startOdometer;
    }

    public void setStartOdometer(Odometer startOdometer) {
        this.startOdometer = startOdometer;
    }

    public Odometer getEndOdometer() {
        return endOdometer;
    }

    public void setEndOdometer(Odometer endOdometer) {
        this.endOdometer = endOdometer;
    }

    public Speed getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Speed maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public FuelEfficiency getFuelEfficiency() {
        return fuelEfficiency;
    }

    public void setFuelEfficiency(FuelEfficiency fuelEfficiency) {
        this.fuelEfficiency = fuelEfficiency;
    }

    public Rpm getMaxRPM() {
        return maxRPM;
    }

    public void setMaxRPM(Rpm maxRPM) {
        this.maxRPM = maxRPM;
    }

    public IdleEvent[] getIdleEvents() {
        return idleEvents;
    }

    public void setIdleEvents(IdleEvent[] idleEvents) {
        this.idleEvents = idleEvents;
    }

    public HarshEvent[] getHarshEvents() {
        return harshEvents;
    }

    public void setHarshEvents(HarshEvent[] harshEvents) {
        this.harshEvents = harshEvents;
    }

    public Integer getHarshAcclCount() {
        return harshAcclCount;
    }

    public void setHarshAcclCount(Integer harshAcclCount) {
        this.harshAcclCount = harshAcclCount;
    }

    public Integer getHarshDecelCount() {
        return harshDecelCount;
    }

    public void setHarshDecelCount(Integer harshDecelCount) {
        this.harshDecelCount = harshDecelCount;
    }

    public Float getDriverScore() {
        return driverScore;
    }

    public void setDriverScore(Float driverScore) {
        this.driverScore = driverScore;
    }

    public Float getAverageDriverScore() {
        return averageDriverScore;
    }

    public void setAverageDriverScore(Float averageDriverScore) {
        this.averageDriverScore = averageDriverScore;
    }

    public ScoreErrorReason getScoreErrorReason() {
        return scoreErrorReason;
    }

    public void setScoreErrorReason(ScoreErrorReason scoreErrorReason) {
        this.scoreErrorReason = scoreErrorReason;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(Location startLocation) {
        this.startLocation = startLocation;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(Location endLocation) {
        this.endLocation = endLocation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Trip that = (Trip) o;
        return Objects.equals(vehicleId, that.vehicleId)
                && Objects.equals(startTimestamp, that.startTimestamp)
                && Objects.equals(endTimestamp, that.endTimestamp)
                && Objects.equals(completed, that.completed)
                && Objects.equals(duration, that.duration)
                && Objects.equals(distance, that.distance)
                && Objects.equals(startOdometer, that.startOdometer)
                && Objects.equals(endOdometer, that.endOdometer)
                && Objects.equals(maxSpeed, that.maxSpeed)
                && Objects.equals(fuelEfficiency, that.fuelEfficiency)
                && Objects.equals(maxRPM, that.maxRPM)
                && Arrays.deepEquals(idleEvents, that.idleEvents)
                && Arrays.deepEquals(harshEvents, that.harshEvents)
                && Objects.equals(harshAcclCount, that.harshAcclCount)
                && Objects.equals(harshDecelCount, that.harshDecelCount)
                && Objects.equals(driverScore, that.driverScore)
                && Objects.equals(averageDriverScore, that.averageDriverScore)
                && Objects.equals(scoreErrorReason, that.scoreErrorReason)
                && Objects.equals(tags, that.tags)
                && Objects.equals(polyline, that.polyline)
                && Objects.equals(startLocation, that.startLocation)
                && Objects.equals(endLocation, that.endLocation) && super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), vehicleId, startTimestamp, endTimestamp, completed, duration, distance, startOdometer,
                endOdometer, maxSpeed, fuelEfficiency, maxRPM, Arrays.deepHashCode(idleEvents),
                Arrays.deepHashCode(harshEvents), harshAcclCount, harshDecelCount, driverScore,
                averageDriverScore, scoreErrorReason, tags, polyline, startLocation, endLocation);
    }
}
