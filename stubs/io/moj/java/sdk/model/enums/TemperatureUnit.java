// Stand-in for the SDK's TemperatureUnit enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.enums;

import com.google.gson.annotations.SerializedName;

public enum TemperatureUnit {
    @SerializedName("Celsius") TEMPERATURE_CELSIUS,
    @SerializedName("Fahrenheit") TEMPERATURE_FAHRENHEIT
}
