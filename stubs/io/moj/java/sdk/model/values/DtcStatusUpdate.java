// Stand-in for the SDK's DtcStatusUpdate model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** The body of a request that changes a trouble code's ignored flag. */
public class DtcStatusUpdate implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Ignored")
    private Boolean ignored;

    public Boolean getIgnored() {
        return ignored;
    }

    public void setIgnored(Boolean ignored) {
        this.ignored = ignored;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DtcStatusUpdate that = (DtcStatusUpdate) o;
        return Objects.equals(ignored, that.ignored);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ignored);
    }
}
