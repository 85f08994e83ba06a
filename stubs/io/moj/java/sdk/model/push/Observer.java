// Stand-in for the SDK's push Observer model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.push;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A subscription that pushes changes of a resource through transports. */
public class Observer implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Key")
    private String key;
    @SerializedName("Type")
    private Type type;
    @SerializedName("Transports")
    private List<Transport> transports;
    @SerializedName("Timing")
    private Timing timing;
    /** The least time between two pushes, as "d.hh:mm:ss". */
    @SerializedName("Throttle")
    private String throttle;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Observer that = (Observer) o;
        return Objects.equals(key, that.key)
                && Objects.equals(type, that.type)
                && Objects.equals(transports, that.transports)
                && Objects.equals(timing, that.timing)
                && Objects.equals(throttle, that.throttle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, type, transports, timing, throttle);
    }

    /** What an observer watches. */
    public enum Type {
        @SerializedName("Activity") ACTIVITY
    }

    /** Builds an observer. */
    public static class Builder {
        private final Observer observer = new Observer();

        public Builder(String key) {
            observer.key = key;
        }

        public Builder type(Type type) {
            observer.type = type;
            return this;
        }

        /** Adds a transport (an observer may have several). */
        public Builder transport(Transport transport) {
            if (observer.transports == null) {
                observer.transports = new ArrayList<>();
            }
            observer.transports.add(transport);
            return this;
        }

        public Builder timing(Timing timing) {
            observer.timing = timing;
            return this;
        }

        /** The least time between two pushes. */
        public Builder throttle(int days, int hours, int minutes, int seconds) {
            if (days < 0 || hours < 0 || minutes < 0 || seconds < 0) {
                throw new IllegalArgumentException("A throttle can't be negative");
            }
            long total = ((days * 24L + hours) * 60L + minutes) * 60L + seconds;
            observer.throttle = String.format(java.util.Locale.US, "%d.%02d:%02d:%02d",
                    total / 86400L, (total / 3600L) % 24L, (total / 60L) % 60L, total % 60L);
            return this;
        }

        public Observer build() {
            if (observer.key == null || observer.key.isEmpty()) {
                throw new IllegalStateException("An observer needs a key");
            }
            return observer;
        }
    }
}
