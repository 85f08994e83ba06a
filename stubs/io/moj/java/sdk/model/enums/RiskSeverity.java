// Stand-in for the SDK's RiskSeverity enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.enums;

import com.google.gson.annotations.SerializedName;

public enum RiskSeverity {
    @SerializedName("None") NONE("None"),
    @SerializedName("Low") LOW("Low"),
    @SerializedName("Medium") MEDIUM("Medium"),
    @SerializedName("High") HIGH("High"),
    @SerializedName("Critical") CRITICAL("Critical"),
    @SerializedName("Unknown") UNKNOWN("Unknown");

    private final String key;

    RiskSeverity(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
