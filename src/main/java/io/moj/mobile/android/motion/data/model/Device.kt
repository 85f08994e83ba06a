package io.moj.mobile.android.motion.data.model

import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.values.Location

/**
 * A device of the user (a Mojio), with the id of the asset it is plugged into, if any.
 */
class Device(
    val mojio: Mojio?,
    val assetId: String?
) {

    val isMojio: Boolean
        get() = mojio != null

    val id: String?
        get() = mojio?.id

    val imei: String?
        get() = mojio?.imei

    val location: Location?
        get() = mojio?.location
}
