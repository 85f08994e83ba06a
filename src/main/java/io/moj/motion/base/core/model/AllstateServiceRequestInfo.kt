/*
 * Carries the body of a roadside request. Gson serializes it for the service through its
 * SerializedName keys, and it moves between screens as a Parcelable. The copy constructor copies
 * field by field, so both objects share the same MojioLatLng positions, which are immutable data
 * classes. Parcelling writes the thirteen fields in constructor order, with the enum as its name
 * and the year through writeValue so that null survives.
 */
package io.moj.motion.base.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import io.moj.motion.base.core.model.enums.AllstateServiceType

/**
 * The body of a new roadside assistance request: the service, the vehicle, where it stands, where
 * a tow goes to and how to reach the driver.
 */
class AllstateServiceRequestInfo(
    @SerializedName("serviceType")
    var serviceType: AllstateServiceType? = null,
    @SerializedName("vehicleId")
    var vehicleId: String? = null,
    @SerializedName("vin")
    var vin: String? = null,
    @SerializedName("make")
    var make: String? = null,
    @SerializedName("model")
    var model: String? = null,
    @SerializedName("year")
    var year: Int? = null,
    @SerializedName("color")
    var color: String? = null,
    @SerializedName("location")
    var location: MojioLatLng? = null,
    @SerializedName("destinationLocation")
    var destinationLocation: MojioLatLng? = null,
    @SerializedName("firstName")
    var firstName: String? = null,
    @SerializedName("lastName")
    var lastName: String? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("phoneNumber")
    var phoneNumber: String? = null
) : Parcelable {

    /**
     * Used by AllstateRequest's copy constructor, so reassigning this copy's vars leaves the
     * source untouched.
     */
    constructor(other: AllstateServiceRequestInfo) : this(
        other.serviceType, other.vehicleId, other.vin, other.make, other.model, other.year, other.color,
        other.location, other.destinationLocation, other.firstName, other.lastName, other.email,
        other.phoneNumber
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null service is written as a null string and read back as null, not as a default.
        parcel.writeString(serviceType?.name)
        parcel.writeString(vehicleId)
        parcel.writeString(vin)
        parcel.writeString(make)
        parcel.writeString(model)
        parcel.writeValue(year)
        parcel.writeString(color)
        // Either position may be null; readParcelable gives null back for it.
        parcel.writeParcelable(location, flags)
        parcel.writeParcelable(destinationLocation, flags)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        parcel.writeString(phoneNumber)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AllstateServiceRequestInfo> = object : Parcelable.Creator<AllstateServiceRequestInfo> {
            // Each read must line up with a write in writeToParcel; swapping two reads of the same
            // type would silently mix fields, for example firstName and lastName.
            override fun createFromParcel(parcel: Parcel) = AllstateServiceRequestInfo(
                parcel.readString()?.let { AllstateServiceType.valueOf(it) },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readParcelable(MojioLatLng::class.java.classLoader),
                parcel.readParcelable(MojioLatLng::class.java.classLoader),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<AllstateServiceRequestInfo?> = arrayOfNulls(size)
        }
    }
}
