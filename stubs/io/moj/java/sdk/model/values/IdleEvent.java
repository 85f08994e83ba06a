// Stand-in for the SDK's IdleEvent model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class IdleEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("IdleState")
    private IdleState idleState;
    @SerializedName("Location")
    private Location location;

    public IdleState getIdleState() {
        return idleState;
    }

    public void setIdleState(IdleState idleState) {
        this.idleState = idleState;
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
        IdleEvent that = (IdleEvent) o;
        return Objects.equals(idleState, that.idleState)
                && Objects.equals(location, that.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(idleState, location);
    }
}
