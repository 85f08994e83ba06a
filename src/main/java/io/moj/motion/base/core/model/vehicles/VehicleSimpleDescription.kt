/*
 * Gson-mapped vehicle appearance: OEM colour name, colour, a url and an rgb string, each nullable
 * and null by default.
 */
package io.moj.motion.base.core.model.vehicles

import com.google.gson.annotations.SerializedName

data class VehicleSimpleDescription(
    @SerializedName("oemColor")
    var oemColor: String? = null,
    @SerializedName("color")
    var color: String? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("rgb")
    var rgb: String? = null
)
