// Stand-in for the SDK's NextService model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class NextService implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("DistanceToNextService")
    private Distance distanceToNextService;

    public Distance getDistanceToNextService() {
        return distanceToNextService;
    }

    public void setDistanceToNextService(Distance distanceToNextService) {
        this.distanceToNextService = distanceToNextService;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NextService that = (NextService) o;
        return Objects.equals(distanceToNextService, that.distanceToNextService);
    }

    @Override
    public int hashCode() {
        return Objects.hash(distanceToNextService);
    }
}
