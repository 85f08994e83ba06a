// Stand-in for the SDK's SpeedingViolation model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class SpeedingViolation implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("StartTimestamp")
    private String startTimestamp;
    @SerializedName("EndTimestamp")
    private String endTimestamp;
    @SerializedName("EndLocation")
    private Location endLocation;
    @SerializedName("AverageSpeedDelta")
    private Speed averageSpeedDelta;
    @SerializedName("Polyline")
    private String polyline;

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(Location endLocation) {
        this.endLocation = endLocation;
    }

    public Speed getAverageSpeedDelta() {
        return averageSpeedDelta;
    }

    public void setAverageSpeedDelta(Speed averageSpeedDelta) {
        this.averageSpeedDelta = averageSpeedDelta;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SpeedingViolation that = (SpeedingViolation) o;
        return Objects.equals(startTimestamp, that.startTimestamp)
                && Objects.equals(endTimestamp, that.endTimestamp)
                && Objects.equals(endLocation, that.endLocation)
                && Objects.equals(averageSpeedDelta, that.averageSpeedDelta)
                && Objects.equals(polyline, that.polyline);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startTimestamp, endTimestamp, endLocation, averageSpeedDelta, polyline);
    }
}
