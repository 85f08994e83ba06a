/*
 * Describes a tow destination as Gson reads it from the roadside service and as a Parcelable for
 * passing between screens. It exposes its position as a Maps LatLng for display.
 */
package io.moj.motion.base.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/**
 * A mechanic or other place a vehicle can be towed to.
 */
data class AllstateTowDestination(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("location")
    val location: MojioLatLng? = null
) : Parcelable {

    /**
     * Null when the destination has no position.
     */
    val latLng: LatLng?
        get() = location?.latLng

    /**
     * location may be null; readParcelable returns null for it, so latLng stays null after a round
     * trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeParcelable(location, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AllstateTowDestination> = object : Parcelable.Creator<AllstateTowDestination> {
            // Reads in the order the fields were written: name, address, then location.
            override fun createFromParcel(parcel: Parcel) = AllstateTowDestination(
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable(MojioLatLng::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<AllstateTowDestination?> = arrayOfNulls(size)
        }
    }
}
