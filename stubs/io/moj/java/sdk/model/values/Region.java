// Stand-in for the SDK's Region model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** A circle on the map. */
public class Region implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Lat")
    private Float lat;
    @SerializedName("Lng")
    private Float lng;
    @SerializedName("Radius")
    private Distance radius;

    public Float getLat() {
        return lat;
    }

    public void setLat(Float lat) {
        this.lat = lat;
    }

    public Float getLng() {
        return lng;
    }

    public void setLng(Float lng) {
        this.lng = lng;
    }

    public Distance getRadius() {
        return radius;
    }

    public void setRadius(Distance radius) {
        this.radius = radius;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Region that = (Region) o;
        return Objects.equals(lat, that.lat)
                && Objects.equals(lng, that.lng)
                && Objects.equals(radius, that.radius);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lat, lng, radius);
    }
}
