/*
 * Maps the SDK's vehicle status onto user-facing states, each carrying a short and an extended
 * string resource. fromVehicle is the entry point: it reads vehicle.vehicleStatus.status and picks
 * one constant, and a missing vehicle, status object or status all yield OFF_LINE.
 */
package io.moj.motion.base.core.model.vehicles

import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.values.VehicleStatus
import io.moj.motion.base.R

/** a user-facing representation of a vehicle's state */
enum class VehicleState(
    /** short text */
    val textResId: Int,
    /** extended text */
    val extendedTextResId: Int
) {

    DRIVING(textResId = R.string.vehicle_state_driving, extendedTextResId = R.string.vehicle_state_driving),
    PARKED(textResId = R.string.vehicle_state_parked, extendedTextResId = R.string.vehicle_state_parked),
    UNPLUGGED(textResId = R.string.vehicle_state_unplugged, extendedTextResId = R.string.vehicle_state_unplugged),

    OFFLINE(
        textResId = R.string.vehicle_state_offline,
        extendedTextResId = R.string.vehicle_state_offline_description
    ),

    /**
     * Shares the short text of OFFLINE but has its own searching description, so only the extended
     * text tells the two apart.
     */
    OFFLINE_SEARCHING(
        textResId = R.string.vehicle_state_offline,
        extendedTextResId = R.string.vehicle_state_offline_searching_description
    ),

    /**
     * The short text reads as syncing while the extended text reuses the driving string.
     */
    DRIVING_BUT_OFFLINE(
        textResId = R.string.vehicle_state_syncing,
        extendedTextResId = R.string.vehicle_state_driving
    ),

    STOLEN(textResId = R.string.vehicle_state_stolen, extendedTextResId = R.string.vehicle_state_stolen),

    UNKNOWN(textResId = R.string.accessibility_unknown, extendedTextResId = R.string.accessibility_unknown),

    // used when the vehicle has no status at all
    OFF_LINE(textResId = R.string.vehicle_state_off_line, extendedTextResId = R.string.vehicle_state_off_line);

    companion object {
        fun fromVehicle(vehicle: Vehicle?): VehicleState {
            // With no else branch, this when names every SDK status value; for example UNREACHABLE
            // yields OFFLINE_SEARCHING, whose short text still reads as offline.
            return when (vehicle?.vehicleStatus?.status) {
                null -> OFF_LINE
                VehicleStatus.Status.MOVING -> DRIVING
                VehicleStatus.Status.STOPPED -> PARKED
                VehicleStatus.Status.UNPLUGGED -> UNPLUGGED
                VehicleStatus.Status.OFFLINE -> OFFLINE
                VehicleStatus.Status.UNREACHABLE -> OFFLINE_SEARCHING
                VehicleStatus.Status.SYNCING -> DRIVING_BUT_OFFLINE
                VehicleStatus.Status.UNKNOWN -> UNKNOWN
                VehicleStatus.Status.STOLEN -> STOLEN
            }
        }
    }
}
