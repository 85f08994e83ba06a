// Stand-in for the SDK's HarshEvent model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class HarshEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("HarshEventState")
    private HarshEventState harshEventState;
    @SerializedName("Location")
    private Location location;

    public HarshEventState getHarshEventState() {
        return harshEventState;
    }

    public void setHarshEventState(HarshEventState harshEventState) {
        this.harshEventState = harshEventState;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HarshEvent that = (HarshEvent) o;
        return Objects.equals(harshEventState, that.harshEventState)
                && Objects.equals(location, that.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(harshEventState, location);
    }
}
