/*
 * Parcelable holder for the optional map position a geofence edit screen starts from, with a
 * Builder for making edited copies. The parcel holds an int flag, 1 when a LatLng follows and 0
 * when it is null, then the LatLng's own fields.
 */
package io.moj.mobile.android.motion.ui.settings.geofence

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

class GeofenceEditMapConfiguration(
    var initialCamera: LatLng?
) : Parcelable {

    fun edit(): Builder {
        return Builder().initialCamera(initialCamera)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel, which reads the flag first and only then a
     * LatLng.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (initialCamera != null) {
            out.writeInt(1)
            initialCamera!!.writeToParcel(out, 0)
        } else {
            out.writeInt(0)
        }
    }

    class Builder {
        private var initialCamera: LatLng? = null

        fun initialCamera(initialCamera: LatLng?): Builder {
            this.initialCamera = initialCamera
            return this
        }

        fun build(): GeofenceEditMapConfiguration {
            return GeofenceEditMapConfiguration(initialCamera)
        }
    }

    /**
     * Named CREATOR so the outer class gets the static CREATOR field that Android's Parcelable
     * lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<GeofenceEditMapConfiguration> {
        override fun createFromParcel(parcel: Parcel) = GeofenceEditMapConfiguration(
            if(parcel.readInt() != 0)
                LatLng.CREATOR.createFromParcel(parcel)
            else null
        )

        override fun newArray(size: Int): Array<GeofenceEditMapConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
