// Stand-in for the SDK's HarshEventType enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.enums;

import com.google.gson.annotations.SerializedName;

public enum HarshEventType {
    @SerializedName("Acceleration") ACCELERATION,
    @SerializedName("Deceleration") DECELERATION,
    @SerializedName("Turning") TURNING
}
