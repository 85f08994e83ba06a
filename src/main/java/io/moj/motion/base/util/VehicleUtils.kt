package io.moj.motion.base.util

import android.content.Context
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.java.sdk.model.values.Distance
import io.moj.java.sdk.model.values.NextService
import io.moj.java.sdk.model.values.VehicleDetails
import io.moj.motion.base.R
import io.moj.motion.base.core.model.vehicles.VehicleState
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import io.moj.motion.base.core.model.vehicles.VehiclesStorage.Vehicle.VehicleImage
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Vehicle names, states and service distances, as the base screens show them.
 */
object VehicleUtils : KoinComponent {

    /**
     * The vehicle's own name; else its make, model and year (from the VIN details, then from the
     * stored vehicle image); else the default name. Without a [context] the app's one is used.
     */
    fun normalizeVehicleName(context: Context = get(), vehicle: Vehicle?): String {
        val name = vehicle?.name
        if (!name.isNullOrEmpty()) {
            return name
        }

        val nameBuilder = StringBuilder()
        appendMakeModelYear(vehicle?.vinDetails, nameBuilder)
        if (nameBuilder.isEmpty()) {
            appendMakeModelYear(VehiclesStorage.getVehicle(vehicle?.id)?.vehicleImage, nameBuilder)
        }
        if (nameBuilder.isEmpty()) {
            nameBuilder.append(context.getString(R.string.unnamed_vehicle))
        }
        return nameBuilder.toString().trim()
    }

    /** "Make Model Year", leaving out the missing parts; empty when nothing is known. */
    fun getMakeModelYear(vinDetails: VehicleDetails?): String {
        val nameBuilder = StringBuilder()
        appendMakeModelYear(vinDetails, nameBuilder)
        return nameBuilder.toString().trim()
    }

    /** Appends make, model and year, each followed by a space. A year of 0 counts as missing. */
    fun appendMakeModelYear(vinDetails: VehicleDetails?, nameBuilder: StringBuilder) {
        vinDetails ?: return
        val year = vinDetails.year?.takeIf { it != 0 }
        appendMakeModelYear(vinDetails.make, vinDetails.model, year?.toString(), nameBuilder)
    }

    /** Appends the make, model and year the stored vehicle image was chosen for. */
    fun appendMakeModelYear(vehicleImage: VehicleImage?, nameBuilder: StringBuilder) {
        vehicleImage ?: return
        appendMakeModelYear(vehicleImage.make, vehicleImage.model, vehicleImage.year, nameBuilder)
    }

    private fun appendMakeModelYear(make: String?, model: String?, year: String?, nameBuilder: StringBuilder) {
        listOf(make, model, year)
            .filterNot { it.isNullOrEmpty() }
            .forEach { nameBuilder.append(it).append(" ") }
    }

    /** OFFLINE, DRIVING_BUT_OFFLINE, UNKNOWN and OFF_LINE count as offline. */
    fun isOfflineState(vehicle: Vehicle?): Boolean {
        return when (VehicleState.fromVehicle(vehicle)) {
            VehicleState.OFFLINE, VehicleState.DRIVING_BUT_OFFLINE, VehicleState.UNKNOWN, VehicleState.OFF_LINE -> true
            else -> false
        }
    }

    fun isUnpluggedState(vehicle: Vehicle?): Boolean =
        VehicleState.fromVehicle(vehicle) == VehicleState.UNPLUGGED

    /**
     * The distance to the next service in miles (negative once it is past due), truncated.
     */
    fun getConvertedNextServiceValue(nextService: NextService): Int {
        val unitConversionManager: UnitConversionManager = get()
        val distance = unitConversionManager.convert(nextService.distanceToNextService ?: Distance())
        return if (unitConversionManager.getDistanceUnit() === DistanceUnit.KILOMETERS) {
            DistanceUnit.KILOMETERS.convertTo(DistanceUnit.MILES).convert(distance).toInt()
        } else {
            distance.toInt()
        }
    }

    /** Within this many miles a service counts as upcoming. */
    fun getUpcomingServiceMileageLimitValue(): Int {
        return get<Context>().resources.getInteger(R.integer.service_schedule_mileage_limit)
    }
}
