/*
 * Converts between the service's lat/lng pair and the Maps LatLng, and parcels the position as two
 * doubles.
 */
package io.moj.motion.base.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/**
 * A position as the roadside assistance service sends and takes it. A missing map position is
 * kept as 0, 0.
 */
data class MojioLatLng(
    @SerializedName("lat")
    val lat: Double = 0.0,
    @SerializedName("lng")
    val lng: Double = 0.0
) : Parcelable {

    /**
     * A null LatLng becomes 0.0, 0.0, so a missing position and the real point 0, 0 cannot be told
     * apart later.
     */
    constructor(latLng: LatLng?) : this(latLng?.latitude ?: 0.0, latLng?.longitude ?: 0.0)

    /**
     * Builds a new LatLng on each read.
     */
    val latLng: LatLng
        get() = LatLng(lat, lng)

    fun toLatLng(): LatLng = latLng

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MojioLatLng> = object : Parcelable.Creator<MojioLatLng> {
            // Kotlin evaluates arguments left to right, so the first double read becomes lat,
            // matching the write order.
            override fun createFromParcel(parcel: Parcel) = MojioLatLng(parcel.readDouble(), parcel.readDouble())
            override fun newArray(size: Int): Array<MojioLatLng?> = arrayOfNulls(size)
        }
    }
}
