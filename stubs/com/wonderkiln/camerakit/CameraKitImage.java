// Stand-in for camerakit's CameraKitImage (not served by the registry): only the members this app calls.
package com.wonderkiln.camerakit;

/** A captured picture, as JPEG bytes. */
public class CameraKitImage {
    private final byte[] jpeg;

    public CameraKitImage(byte[] jpeg) {
        this.jpeg = jpeg;
    }

    public byte[] getJpeg() {
        return jpeg;
    }
}
