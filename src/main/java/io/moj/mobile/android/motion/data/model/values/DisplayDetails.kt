package io.moj.mobile.android.motion.data.model.values

/**
 * How an asset is shown on the map and in lists: its picture, pin colour key and icon key.
 */
class DisplayDetails(
    var profileImageUrl: String? = null,
    var color: String? = null,
    var icon: String? = null
)
