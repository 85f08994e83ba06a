// Stand-in for the SDK's VinDetails model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Objects;

/** What the VIN decodes to. */
public class VinDetails extends VehicleDetails {

    private static final long serialVersionUID = 1L;

    @SerializedName("Vin")
    private String vin;
    /** The open recalls of the VIN. */
    @SerializedName("Recalls")
    private List<Recall> recalls;
    @SerializedName("Engine")
    private Engine engine;
    @SerializedName("TotalFuelCapacity")
    private Volume totalFuelCapacity;

    public String getVin() {
        return vin;
    }

    public List<Recall> getRecalls() {
        return recalls;
    }

    public Engine getEngine() {
        return engine;
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    public Volume getTotalFuelCapacity() {
        return totalFuelCapacity;
    }

    public void setTotalFuelCapacity(Volume totalFuelCapacity) {
        this.totalFuelCapacity = totalFuelCapacity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VinDetails that = (VinDetails) o;
        return Objects.equals(vin, that.vin)
                && Objects.equals(recalls, that.recalls)
                && Objects.equals(engine, that.engine)
                && Objects.equals(totalFuelCapacity, that.totalFuelCapacity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vin, recalls, engine, totalFuelCapacity);
    }
}
