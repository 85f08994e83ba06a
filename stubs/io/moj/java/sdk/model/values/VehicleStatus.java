// Stand-in for the SDK's VehicleStatus model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class VehicleStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Status")
    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VehicleStatus that = (VehicleStatus) o;
        return Objects.equals(status, that.status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status);
    }

    /** What the vehicle is doing. */
    public enum Status {
        @SerializedName("Moving") MOVING,
        @SerializedName("Stopped") STOPPED,
        @SerializedName("Unplugged") UNPLUGGED,
        @SerializedName("Offline") OFFLINE,
        @SerializedName("Unreachable") UNREACHABLE,
        @SerializedName("Syncing") SYNCING,
        @SerializedName("Unknown") UNKNOWN,
        @SerializedName("Stolen") STOLEN
    }
}
