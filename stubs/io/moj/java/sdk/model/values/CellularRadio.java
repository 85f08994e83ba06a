// Stand-in for the SDK's CellularRadio model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class CellularRadio implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("SignalStatus")
    private SignalStatus signalStatus;

    public SignalStatus getSignalStatus() {
        return signalStatus;
    }

    public void setSignalStatus(SignalStatus signalStatus) {
        this.signalStatus = signalStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CellularRadio that = (CellularRadio) o;
        return Objects.equals(signalStatus, that.signalStatus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(signalStatus);
    }

    public enum SignalStatus {
        @SerializedName("Full") FULL,
        @SerializedName("Good") GOOD,
        @SerializedName("Moderate") MODERATE
    }
}
