/*
 * Gson-mapped vehicle model: JSON key model fills name, and year fills year.
 */
package io.moj.motion.base.core.model.vehicles

import com.google.gson.annotations.SerializedName

data class Model(
    @SerializedName("model")
    var name: String?,
    @SerializedName("year")
    var year: String?
)
