// Stand-in for camerakit's CameraKitEventCallback (not served by the registry): only the members this app calls.
package com.wonderkiln.camerakit;

/** Receives the result of a camera request; null means it failed. */
public interface CameraKitEventCallback<T> {
    void callback(T event);
}
