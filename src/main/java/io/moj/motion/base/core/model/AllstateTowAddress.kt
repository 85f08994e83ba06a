package io.moj.motion.base.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The place a tow goes to, as shown to the user: its name and its address line.
 */
data class AllstateTowAddress(
    val towName: String? = null,
    val towAddress: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(towName)
        parcel.writeString(towAddress)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AllstateTowAddress> = object : Parcelable.Creator<AllstateTowAddress> {
            override fun createFromParcel(parcel: Parcel) = AllstateTowAddress(parcel.readString(), parcel.readString())
            override fun newArray(size: Int): Array<AllstateTowAddress?> = arrayOfNulls(size)
        }
    }
}
