// Stand-in for the SDK's Odometer model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

/** An odometer reading (a distance). */
public class Odometer extends Distance {

    private static final long serialVersionUID = 1L;
}
