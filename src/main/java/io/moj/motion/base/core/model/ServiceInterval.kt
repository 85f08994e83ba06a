package io.moj.motion.base.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The services due when a vehicle reaches a mileage ([distanceKey], in miles), and whether they
 * have been done.
 */
data class ServiceInterval(
    @SerializedName("distanceKey")
    val distanceKey: Float = 0f,
    @SerializedName("completed")
    val completed: Boolean = false,
    /**
     * The [ServiceItem.itemId]s of the services due.
     */
    @SerializedName("serviceItems")
    val serviceItems: List<String>? = null
) : Parcelable {

    // Parcelable, so an interval can be handed to the confirmation screen.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(distanceKey)
        dest.writeInt(if (completed) 1 else 0)
        dest.writeStringList(serviceItems)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ServiceInterval> {
        override fun createFromParcel(source: Parcel): ServiceInterval = ServiceInterval(
            source.readFloat(),
            source.readInt() == 1,
            source.createStringArrayList()
        )

        override fun newArray(size: Int): Array<ServiceInterval?> = arrayOfNulls(size)
    }
}
