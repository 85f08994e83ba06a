// Stand-in for the SDK's Aggregate model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** One bucket of an aggregated series (e.g. daily battery voltage). */
public class Aggregate implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Average")
    private Float average;
    /** How many readings the bucket holds. */
    @SerializedName("Count")
    private Integer count;
    /** Epoch milliseconds. */
    @SerializedName("EndDate")
    private Long endDate;
    @SerializedName("Units")
    private String units;

    public Float getAverage() {
        return average;
    }

    public void setAverage(Float average) {
        this.average = average;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Aggregate that = (Aggregate) o;
        return Objects.equals(average, that.average)
                && Objects.equals(count, that.count)
                && Objects.equals(endDate, that.endDate)
                && Objects.equals(units, that.units);
    }

    @Override
    public int hashCode() {
        return Objects.hash(average, count, endDate, units);
    }
}
