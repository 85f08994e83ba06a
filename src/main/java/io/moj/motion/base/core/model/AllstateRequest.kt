/*
 * Holds a roadside request while it is being built and passes it between screens as a Parcelable.
 * serviceType is copied into serviceRequestInfo by its setter and by init, so the body that is
 * sent names the chosen service. vehicleId, vin, make, model and year are copied into the body
 * only at construction; changing them later does not update it. The copy constructor duplicates
 * the body. The parcel writes the fields in constructor order and adds serviceType last.
 */
package io.moj.motion.base.core.model

import android.os.Parcel
import android.os.Parcelable
import io.moj.motion.base.core.model.enums.AllstateServiceType

/**
 * A roadside assistance request while the user builds it: the vehicle, the benefits left
 * ([credits]), the chosen service and the body sent when the request is made
 * ([serviceRequestInfo]).
 */
class AllstateRequest(
    var vehicleId: String? = null,
    var vin: String? = null,
    var make: String? = null,
    var model: String? = null,
    var year: Int? = null,
    var credits: Int = 0,
    var phone: String? = null,
    var towDestination: AllstateTowDestination? = null,
    val serviceRequestInfo: AllstateServiceRequestInfo = AllstateServiceRequestInfo(
        vehicleId = vehicleId, vin = vin, make = make, model = model, year = year
    )
) : Parcelable {

    /**
     * Also written into [serviceRequestInfo], so the request sent names the chosen service.
     */
    var serviceType: AllstateServiceType = serviceRequestInfo.serviceType ?: AllstateServiceType.TOW
        set(value) {
            field = value
            serviceRequestInfo.serviceType = value
        }

    /**
     * Needed because the property initializer does not run the setter; without it, a body with no
     * service would stay null while serviceType reads TOW.
     */
    init {
        serviceRequestInfo.serviceType = serviceType
    }

    /**
     * A copy whose [serviceRequestInfo] can be changed without touching the original.
     */
    constructor(other: AllstateRequest) : this(
        other.vehicleId, other.vin, other.make, other.model, other.year, other.credits, other.phone,
        other.towDestination, AllstateServiceRequestInfo(other.serviceRequestInfo)
    ) {
        // Goes through the setter, so the field and the copied body agree even if the source's
        // body held a different service than its field.
        serviceType = other.serviceType
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vehicleId)
        parcel.writeString(vin)
        parcel.writeString(make)
        parcel.writeString(model)
        // writeValue keeps a null year apart from 0; the CREATOR reads it back with readValue.
        parcel.writeValue(year)
        parcel.writeInt(credits)
        parcel.writeString(phone)
        parcel.writeParcelable(towDestination, flags)
        parcel.writeParcelable(serviceRequestInfo, flags)
        // Written last and read in the CREATOR's apply block after construction, so the order of
        // writes here must match the reads there.
        parcel.writeString(serviceType.name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AllstateRequest> = object : Parcelable.Creator<AllstateRequest> {
            override fun createFromParcel(parcel: Parcel): AllstateRequest = AllstateRequest(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readInt(),
                parcel.readString(),
                parcel.readParcelable(AllstateTowDestination::class.java.classLoader),
                parcel.readParcelable(AllstateServiceRequestInfo::class.java.classLoader)!!
            ).apply {
                // Replaces, through the setter, the service that init took from the parcelled
                // body; valueOf throws for a name that matches no constant.
                serviceType = AllstateServiceType.valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<AllstateRequest?> = arrayOfNulls(size)
        }
    }
}
