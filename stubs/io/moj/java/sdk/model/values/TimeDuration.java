// Stand-in for the SDK's TimeDuration model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** A length of time. */
public class TimeDuration implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Milliseconds. */
    @SerializedName("BaseValue")
    private Double baseValue;

    public Double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(Double baseValue) {
        this.baseValue = baseValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeDuration that = (TimeDuration) o;
        return Objects.equals(baseValue, that.baseValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(baseValue);
    }
}
