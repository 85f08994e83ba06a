// Stand-in for the SDK's push Timing enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.push;

import com.google.gson.annotations.SerializedName;

/** When an observer pushes: EDGE pushes once each time its condition becomes true. */
public enum Timing {

    @SerializedName("Edge") EDGE
}
