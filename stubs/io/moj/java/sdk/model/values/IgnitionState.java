// Stand-in for the SDK's IgnitionState model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import java.io.Serializable;

/** The vehicle's ignition state (the app only checks that a vehicle has one). */
public class IgnitionState implements Serializable {

    private static final long serialVersionUID = 1L;
}
