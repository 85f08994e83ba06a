// Stand-in for the SDK's TirePressureStatus model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** The pressure status of one tire. */
public class TirePressureStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Status")
    private String status;

    /** The status as a constant; null when absent or not one of the known values. */
    public Status getStatusVal() {
        if (status == null) {
            return null;
        }
        for (Status value : Status.values()) {
            if (value.name().equalsIgnoreCase(status)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TirePressureStatus that = (TirePressureStatus) o;
        return Objects.equals(status, that.status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status);
    }

    /** The tire pressure statuses, named as the server names them. */
    public enum Status {
        Low, Alert, Fault, Unknown
    }
}
