// Stand-in for the SDK's HarshEventState model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.model.enums.HarshEventType;
import java.io.Serializable;
import java.util.Objects;

public class HarshEventState implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("EventType")
    private HarshEventType eventType;
    @SerializedName("Timestamp")
    private String timestamp;

    public HarshEventType getEventType() {
        return eventType;
    }

    public void setEventType(HarshEventType eventType) {
        this.eventType = eventType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HarshEventState that = (HarshEventState) o;
        return Objects.equals(eventType, that.eventType)
                && Objects.equals(timestamp, that.timestamp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventType, timestamp);
    }
}
