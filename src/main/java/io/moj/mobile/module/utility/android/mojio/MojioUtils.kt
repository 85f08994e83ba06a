package io.moj.mobile.module.utility.android.mojio

import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.values.WifiRadio
import io.moj.java.sdk.utils.LocationUtils
import io.moj.mobile.module.utility.android.validation.SanityUtils

object MojioUtils {

    /**
     * A null mojio or one with no wifi radio counts as having no wifi.
     */
    fun hasWifi(mojio: Mojio?): Boolean = mojio?.wifiRadio != null

    /**
     * Only the CONNECTED status counts as enabled; a null status is false.
     */
    fun isWifiEnabled(mojio: Mojio?): Boolean =
        mojio?.wifiRadio != null && mojio.wifiRadio.status != null && mojio.wifiRadio.status == WifiRadio.Status.CONNECTED

    fun getWifiSSID(mojio: Mojio?): String? = mojio?.wifiRadio?.ssid

    fun getWifiPassword(mojio: Mojio?): String? = mojio?.wifiRadio?.password

    /**
     * Convenience method to check for valid [Location]
     * @param mojio [Mojio] object to retrieve the [Location] from.
     * @return `True` if the [Mojio] has a GPS locked [Location].
     */
    fun hasLocation(mojio: Mojio): Boolean {
        // Location needs to be present and GPS locked to count.
        val location = mojio.location
        return !SanityUtils.isNull(location) && LocationUtils.isGPSLocked(location)
    }
}
