// Stand-in for the SDK's activity-stream IconType enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.stream;

import com.google.gson.annotations.SerializedName;

/** The kind of icon an activity or timeline item carries (its icon name). */
public enum IconType {
    @SerializedName("Warning") WARNING("Warning"),
    @SerializedName("Alert") ALERT("Alert");

    private final String key;

    IconType(String key) {
        this.key = key;
    }

    /** The type whose key (or constant name) matches, ignoring case; null when none does. */
    public static IconType fromKey(String key) {
        if (key == null) {
            return null;
        }
        for (IconType type : values()) {
            if (type.key.equalsIgnoreCase(key) || type.name().equalsIgnoreCase(key)) {
                return type;
            }
        }
        return null;
    }
}
