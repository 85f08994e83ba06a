// Stand-in for the SDK's DeviceConfiguration model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import java.io.Serializable;

/** A device's configuration. */
public class DeviceConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;
}
