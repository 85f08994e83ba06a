// Stand-in for the SDK's Resource (the SDK is not available): only what the app calls.
package io.moj.java.sdk;

/**
 * REST resources whose path segment the app puts into storage and observer URLs
 * (e.g. "users/{id}/...", "activities/...").
 */
public enum Resource {
    USER("users"),
    ACTIVITIES("activities");

    private final String path;

    Resource(String path) {
        this.path = path;
    }

    /** The path segment of this resource, without slashes. */
    public String getPath() {
        return path;
    }
}
