// Stand-in for the SDK's Polyline model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class Polyline implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The encoded polyline of a trip. */
    @SerializedName("Polyline")
    private String polyline;

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Polyline that = (Polyline) o;
        return Objects.equals(polyline, that.polyline);
    }

    @Override
    public int hashCode() {
        return Objects.hash(polyline);
    }
}
