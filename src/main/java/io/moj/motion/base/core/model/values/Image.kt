package io.moj.motion.base.core.model.values

import com.google.gson.annotations.SerializedName

/**
 * An image saved on the server (e.g. a vehicle's photo): its [id] and where it can be read.
 */
data class Image(
    @SerializedName("Id")
    val id: String? = null,
    @SerializedName("Src")
    val src: String? = null,
    @SerializedName("Normal")
    val normal: String? = null,
    @SerializedName("Thumbnail")
    val thumbnail: String? = null
)
