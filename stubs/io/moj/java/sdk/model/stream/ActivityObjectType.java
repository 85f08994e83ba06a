// Stand-in for the SDK's activity-stream ActivityObjectType enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.stream;

import com.google.gson.annotations.SerializedName;

/** The activity's verb (its "Type"). */
public enum ActivityObjectType {
    @SerializedName("Remove") REMOVE("Remove");

    private final String key;

    ActivityObjectType(String key) {
        this.key = key;
    }

    /** The type whose key (or constant name) matches, ignoring case; null when none does. */
    public static ActivityObjectType fromKey(String key) {
        if (key == null) {
            return null;
        }
        for (ActivityObjectType type : values()) {
            if (type.key.equalsIgnoreCase(key) || type.name().equalsIgnoreCase(key)) {
                return type;
            }
        }
        return null;
    }
}
