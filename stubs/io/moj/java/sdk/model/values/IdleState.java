// Stand-in for the SDK's IdleState model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class IdleState implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Duration")
    private TimeDuration duration;

    public TimeDuration getDuration() {
        return duration;
    }

    public void setDuration(TimeDuration duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IdleState that = (IdleState) o;
        return Objects.equals(duration, that.duration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(duration);
    }
}
