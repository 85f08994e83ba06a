/*
 * Wraps a map coordinate as a pager card that can be parcelled. Writing and reading both go
 * through LatLng's own parcel format, so the two sides stay in step.
 */
package io.moj.mobile.android.motion.ui.quick_stop

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng

/**
 * Gas station card holding a map location.
 */
data class Location(val latLng: LatLng) : GasStationCard() {
  override fun describeContents(): Int {
    return 0
  }

  /**
   * Writes only the LatLng, which the CREATOR reads back in the same layout.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    latLng.writeToParcel(parcel, 0)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Location> = object : Parcelable.Creator<Location> {
      override fun createFromParcel(parcel: Parcel): Location {
        return Location(LatLng.CREATOR.createFromParcel(parcel))
      }

      override fun newArray(size: Int): Array<Location?> {
        return arrayOfNulls(size)
      }
    }
  }
}
