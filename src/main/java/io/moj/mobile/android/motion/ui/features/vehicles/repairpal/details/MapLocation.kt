package io.moj.mobile.android.motion.ui.features.vehicles.repairpal.details

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

/**
 * The place on a small map with [marker]. With [showAddress] the [address] is written under the
 * map; with [openMapsOnClick] a tap opens the place in a maps app.
 */
data class MapLocation(
    val latLng: LatLng,
    val marker: Bitmap?,
    val address: String? = null,
    val showAddress: Boolean = false,
    val openMapsOnClick: Boolean = false
) : PhotoMapCard() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(latLng, flags)
        parcel.writeParcelable(marker, flags)
        parcel.writeString(address)
        parcel.writeInt(if (showAddress) 1 else 0)
        parcel.writeInt(if (openMapsOnClick) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MapLocation> = object : Parcelable.Creator<MapLocation> {
            override fun createFromParcel(parcel: Parcel) = MapLocation(
                parcel.readParcelable(LatLng::class.java.classLoader)!!,
                parcel.readParcelable(Bitmap::class.java.classLoader),
                parcel.readString(),
                parcel.readInt() == 1,
                parcel.readInt() == 1
            )

            override fun newArray(size: Int): Array<MapLocation?> = arrayOfNulls(size)
        }
    }
}
