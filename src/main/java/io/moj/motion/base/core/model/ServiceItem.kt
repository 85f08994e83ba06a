package io.moj.motion.base.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One maintenance service of a schedule (e.g. an oil change), referred to by its [itemId].
 */
data class ServiceItem(
    @SerializedName("itemId")
    val itemId: String? = null
) : Parcelable {

    // Parcelable, so the items of an interval can be handed to the confirmation screen.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(itemId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ServiceItem> {
        override fun createFromParcel(source: Parcel): ServiceItem = ServiceItem(source.readString())

        override fun newArray(size: Int): Array<ServiceItem?> = arrayOfNulls(size)
    }
}
