package io.moj.motion.base.core.model.vehicles

import com.google.gson.annotations.SerializedName

/**
 * The app's own data about the user's vehicles (icon, pin colour, image, shown on the map), kept
 * as JSON in the user's server-side storage under "Motion.Vehicles". One container is shared by
 * the whole app: parsing a stored value replaces it, and the whole container is written back.
 */
object VehiclesStorage {

    var container: VehicleContainer? = null

    /**
     * The entry of the vehicle, or null when the vehicle has none (or no container was parsed).
     */
    fun getVehicle(vehicleId: String?): Vehicle? {
        if (vehicleId == null) return null
        return container?.vehicles?.firstOrNull { it.vehicleId == vehicleId }
    }

    /**
     * Adds the entry, replacing the one held for the same vehicle.
     */
    fun addVehicle(vehicle: Vehicle) {
        val vehicleContainer = container ?: VehicleContainer().also { container = it }
        val vehicles = vehicleContainer.vehicles ?: ArrayList<Vehicle>().also { vehicleContainer.vehicles = it }
        vehicles.removeAll { it.vehicleId == vehicle.vehicleId }
        vehicles.add(vehicle)
    }

    /**
     * What is stored: the list of vehicle entries.
     */
    class VehicleContainer {
        @SerializedName("vehicles")
        var vehicles: ArrayList<Vehicle>? = null
    }

    class Vehicle {
        @SerializedName("vehicleId")
        var vehicleId: String? = null

        // The storage key of the vehicle's model icon.
        @SerializedName("icon")
        var icon: String? = null

        // The key of the vehicle's pin colour.
        @SerializedName("color")
        private var pinColor: String? = null

        // Null means shown.
        @SerializedName("showOnMap")
        var showOnMap: Boolean? = null

        @SerializedName("vehicleImage")
        var vehicleImage: VehicleImage? = null

        val color: String?
            get() = pinColor

        fun setColor(color: String) {
            pinColor = color
        }

        /**
         * The picture of the vehicle and the make, model, year and colour it was chosen for.
         */
        class VehicleImage {
            @SerializedName("url")
            var url: String? = null

            @SerializedName("make")
            var make: String? = null

            @SerializedName("model")
            var model: String? = null

            @SerializedName("year")
            var year: String? = null

            // The rgb of the chosen colour.
            @SerializedName("hex")
            var hex: String? = null

            // Whether make, model and year may pre-fill the picker.
            @SerializedName("isDataPreFilled")
            var isDataPreFilled: Boolean? = null
        }
    }
}
