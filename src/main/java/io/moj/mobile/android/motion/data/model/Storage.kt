package io.moj.mobile.android.motion.data.model

import com.google.gson.annotations.SerializedName

/**
 * One key/value item of the user's server-side storage, kept locally. The storage key is the
 * entity id, so each key is a single row (for example "Motion.Vehicles").
 */
class Storage(
    @SerializedName("Id")
    var key: String?,
    @SerializedName("Value")
    var value: String?
)
