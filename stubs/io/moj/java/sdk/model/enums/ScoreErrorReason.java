// Stand-in for the SDK's ScoreErrorReason enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.enums;

import com.google.gson.annotations.SerializedName;

/** Why a trip has no driver score. */
public enum ScoreErrorReason {
    @SerializedName("None") NONE,
    @SerializedName("NotEnoughDataPoints") NOT_ENOUGH_DATA_POINTS,
    @SerializedName("DistanceTooShort") DISTANCE_TOO_SHORT
}
