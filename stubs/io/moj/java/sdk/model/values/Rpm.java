// Stand-in for the SDK's Rpm model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** Engine speed in revolutions per minute. */
public class Rpm implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("BaseValue")
    private Float baseValue;
    @SerializedName("Value")
    private Float value;

    public Float getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(Float baseValue) {
        this.baseValue = baseValue;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Rpm that = (Rpm) o;
        return Objects.equals(baseValue, that.baseValue)
                && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(baseValue, value);
    }
}
