package io.moj.motion.data.model.bootstrap

import com.google.gson.annotations.SerializedName

/**
 * This phone as a terminal of the user: its push ids, name and platform, the user's name, and the
 * language and units the server should use for it. The server gives each registration a
 * [terminalUUID].
 */
data class DeviceInfo(
    @SerializedName("terminalUUID")
    val terminalUUID: String? = null,
    @SerializedName("firebaseUuid")
    val firebaseUuid: String? = null,
    @SerializedName("fcmInstanceId")
    val fcmInstanceId: String? = null,
    @SerializedName("deviceName")
    val deviceName: String? = null,
    @SerializedName("deviceType")
    val deviceType: String? = null,
    @SerializedName("deviceOS")
    val deviceOS: String? = null,
    @SerializedName("platformName")
    val platformName: String? = null,
    @SerializedName("platformVersion")
    val platformVersion: String? = null,
    @SerializedName("firstName")
    val firstName: String? = null,
    @SerializedName("lastName")
    val lastName: String? = null,
    /**
     * Language code, e.g. "en".
     */
    @SerializedName("locale")
    val locale: String? = null,
    @SerializedName("unitOfMeasurement")
    val unitOfMeasurement: String? = null
)
