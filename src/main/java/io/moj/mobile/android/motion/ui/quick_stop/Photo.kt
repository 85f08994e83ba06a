package io.moj.mobile.android.motion.ui.quick_stop

import android.os.Parcel
import android.os.Parcelable

/**
 * Gas station card holding a photo.
 *
 * @param base64Image  A Base64 encoded string representation of the image to be displayed
 */
data class Photo(val base64Image: String) : GasStationCard() {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // A single string is written. createFromParcel reads it back with !!, so a parcel holding null
    // throws there.
    parcel.writeString(base64Image)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Photo> = object : Parcelable.Creator<Photo> {
      override fun createFromParcel(parcel: Parcel): Photo {
        return Photo(parcel.readString()!!)
      }

      override fun newArray(size: Int): Array<Photo?> {
        return arrayOfNulls(size)
      }
    }
  }
}
