// Stand-in for the SDK's activity-stream ResourceType enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.stream;

import com.google.gson.annotations.SerializedName;

/** The kind of resource an activity's target or origin is (its "Type"). */
public enum ResourceType {
    @SerializedName("Vehicle") VEHICLE("Vehicle");

    private final String key;

    ResourceType(String key) {
        this.key = key;
    }

    /** The type whose key (or constant name) matches, ignoring case; null when none does. */
    public static ResourceType fromKey(String key) {
        if (key == null) {
            return null;
        }
        for (ResourceType type : values()) {
            if (type.key.equalsIgnoreCase(key) || type.name().equalsIgnoreCase(key)) {
                return type;
            }
        }
        return null;
    }
}
