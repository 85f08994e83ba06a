// Stand-in for the SDK's auth.DeviceIdProvider (the SDK is not available): only what the app calls.
package io.moj.java.sdk.auth;

/** Gives a stable id of this device; the client sends it with every request. */
public interface DeviceIdProvider {

    String getId();
}
