/*
 * A photo card with its display transform, written to and read from a Parcel so it can pass
 * through fragment arguments.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.repairpal.details

import android.os.Parcel
import android.os.Parcelable

/**
 * A photo loaded from [url], shown at [scale] and moved by [translationX] / [translationY] pixels
 * and turned by [rotation] degrees.
 */
data class PhotoURL(
    val url: String,
    val scale: Float,
    val translationX: Float,
    val translationY: Float,
    val rotation: Float
) : PhotoMapCard() {

    /**
     * The write order must match the read order in createFromParcel: url, scale, translationX,
     * translationY, then rotation.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeFloat(scale)
        parcel.writeFloat(translationX)
        parcel.writeFloat(translationY)
        parcel.writeFloat(rotation)
    }

    /**
     * No file descriptors are stored, so the content flags are 0.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoURL> = object : Parcelable.Creator<PhotoURL> {
            // Reads the fields in the order they were written; a null url read back throws.
            override fun createFromParcel(parcel: Parcel) = PhotoURL(
                parcel.readString()!!, parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat()
            )

            override fun newArray(size: Int): Array<PhotoURL?> = arrayOfNulls(size)
        }
    }
}
