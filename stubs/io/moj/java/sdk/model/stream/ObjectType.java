// Stand-in for the SDK's activity-stream ObjectType enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.stream;

/** The kind of an activity's object (its "Type"). No constant is named by the app yet, so every key maps to null. */
public enum ObjectType {

    ;

    /** The type whose name matches the key, ignoring case; null when none does. */
    public static ObjectType fromKey(String key) {
        if (key == null) {
            return null;
        }
        for (ObjectType type : values()) {
            if (type.name().equalsIgnoreCase(key)) {
                return type;
            }
        }
        return null;
    }
}
