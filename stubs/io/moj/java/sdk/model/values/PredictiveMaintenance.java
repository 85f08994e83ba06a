// Stand-in for the SDK's PredictiveMaintenance model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class PredictiveMaintenance implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("BatteryPredictiveWarning")
    private PredictiveWarning batteryPredictiveWarning;
    @SerializedName("AirFilterPredictiveWarning")
    private PredictiveWarning airFilterPredictiveWarning;

    public PredictiveWarning getBatteryPredictiveWarning() {
        return batteryPredictiveWarning;
    }

    public void setBatteryPredictiveWarning(PredictiveWarning batteryPredictiveWarning) {
        this.batteryPredictiveWarning = batteryPredictiveWarning;
    }

    public PredictiveWarning getAirFilterPredictiveWarning() {
        return airFilterPredictiveWarning;
    }

    public void setAirFilterPredictiveWarning(PredictiveWarning airFilterPredictiveWarning) {
        this.airFilterPredictiveWarning = airFilterPredictiveWarning;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PredictiveMaintenance that = (PredictiveMaintenance) o;
        return Objects.equals(batteryPredictiveWarning, that.batteryPredictiveWarning)
                && Objects.equals(airFilterPredictiveWarning, that.airFilterPredictiveWarning);
    }

    @Override
    public int hashCode() {
        return Objects.hash(batteryPredictiveWarning, airFilterPredictiveWarning);
    }
}
