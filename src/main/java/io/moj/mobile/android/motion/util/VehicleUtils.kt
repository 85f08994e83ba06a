/*
 * Gathers vehicle helpers: display names, range, connection and staleness checks, state tests, map
 * decorations, service-due checks, fuel and trouble-code colours, and a merged list of trouble
 * codes. Naming works in stages: a user-set name comes first, then make, model and year from VIN
 * details, then stored image data, then a localized default. Storage JSON is parsed into the
 * shared VehiclesStorage object, whose container each successful parse replaces, and both the
 * decorations and the image-name fallback read from that object. Distance checks ask Koin for a
 * UnitConversionManager and turn kilometres into miles before comparing. The Vehicle extensions at
 * the end rebuild diagnosticCodes from sensor warnings, and the two extension properties then
 * split that list by its extra-code flag.
 */
package io.moj.mobile.android.motion.util

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.java.sdk.model.values.Distance
import io.moj.java.sdk.model.values.FuelEfficiency
import io.moj.java.sdk.model.values.FuelLevel
import io.moj.java.sdk.model.values.NextService
import io.moj.java.sdk.model.values.Odometer
import io.moj.java.sdk.model.values.VehicleDetails
import io.moj.java.sdk.model.values.VinDetails
import io.moj.java.sdk.model.values.Volume
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.AssetColor
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.module.utility.android.common.StringUtils
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.motion.base.core.model.ServiceSchedule
import io.moj.motion.base.core.model.vehicles.VehicleState
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import io.moj.motion.base.core.model.vehicles.VehiclesStorage.Vehicle.VehicleImage
import io.moj.motion.base.util.LocalTimeUtils
import io.moj.motion.base.util.UnitConversionManager
import org.koin.core.KoinComponent
import org.koin.core.get
import kotlin.math.abs
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.java.sdk.model.values.DiagnosticCode
import io.moj.mobile.android.motion.ui.home.contextualcard.card.OilWarningType
import io.moj.mobile.android.motion.util.extension.hasHighWarning
import io.moj.mobile.android.motion.util.extension.hasLowWarning
import io.moj.mobile.android.motion.util.extension.hasPressureWarning
import io.moj.mobile.android.motion.util.extension.hasVeryLowWarning
import io.moj.mobile.android.motion.util.extension.hasAirFilterAlert
import io.moj.mobile.android.motion.util.extension.hasBrakeFluidWarning
import io.moj.mobile.android.motion.util.extension.isTirePressureIssue
import io.moj.mobile.android.motion.util.extension.isTirePressureLow
import io.moj.mobile.android.motion.util.extension.isTirePressureSensorError
import io.moj.mobile.android.motion.util.extension.isTirePressureVeryLow

/**
 * Implements KoinComponent so that the get() calls below can resolve UnitConversionManager and
 * Context from the Koin container at call time.
 */
object VehicleUtils : KoinComponent {

    /**
     * Tolerance for comparing float odometer readings: a gap of 0.000004 counts as equal, while a
     * gap of 0.1 counts as different.
     */
    const val EPSILON = 1e-05f

    /**
     * Tries each source in turn and moves on only while the builder is still empty. A non-empty
     * vehicle.name is returned untouched, with no trimming; otherwise it tries VIN details, then
     * the stored vehicle image, then the unnamed-vehicle string. A null vehicle skips the name
     * check and sends null to both formatters.
     */
    fun normalizeVehicleName(
        context: Context,
        vehicle: Vehicle?,
        nameFormatterVin: (VehicleDetails?, StringBuilder) -> Unit = io.moj.motion.base.util.VehicleUtils::appendMakeModelYear,
        nameFormatterImage: (VehicleImage?, StringBuilder) -> Unit = io.moj.motion.base.util.VehicleUtils::appendMakeModelYear
    ): String {
        if (vehicle != null && !StringUtils.isStringNullOrEmpty(vehicle.name)) {
            return vehicle.name
        }

        val nameBuilder = StringBuilder()
        nameFormatterVin(vehicle?.vinDetails, nameBuilder)
        if (nameBuilder.isEmpty()) {
            // Looks up the shared VehiclesStorage by vehicle id, so this fallback can only find
            // data after a storage parse has filled that object.
            VehiclesStorage.getVehicle(vehicle?.id)?.vehicleImage?.let { nameFormatterImage(it, nameBuilder) }
        }
        if (nameBuilder.isEmpty()) {
            nameBuilder.append(getDefaultVehicleName(context))
        }

        // The append helpers put a space after make and model, so a lone make gives "Ford ". This
        // trim removes that space along with any other leading or trailing control or space
        // characters.
        return nameBuilder.toString().trim { it <= ' ' }
    }

    /**
     * Unlike getMakeAndModel, falls back to the unknown-model string when neither make nor model
     * is present, so the result is never empty.
     */
    fun normalizeMakeAndModel(context: Context, vinDetails: VinDetails?): String {
        val nameBuilder = StringBuilder()
        appendMakeAndModel(vinDetails, nameBuilder)
        if (nameBuilder.isEmpty()) {
            nameBuilder.append(getDefaultVehicleMakeAndModel(context))
        }

        return nameBuilder.toString().trim { it <= ' ' }
    }

    /* Use this method over normalizeMakeAndModel when defaults are not needed */
    fun getMakeAndModel(vinDetails: VinDetails?): String {
        val nameBuilder = StringBuilder()
        appendMakeAndModel(vinDetails, nameBuilder)
        return nameBuilder.toString().trim { it <= ' ' }
    }

    /* Use this method over normalizeMakeAndModel when defaults are not needed */
    fun getMakeAndModel(vinDetails: VehicleDetails?): String {
        val nameBuilder = StringBuilder()
        appendMakeAndModel(vinDetails, nameBuilder)
        return nameBuilder.toString().trim { it <= ' ' }
    }

    fun getMakeModelYear(vinDetails: VehicleDetails?): String {
        val nameBuilder = StringBuilder()
        appendMakeModelYear(vinDetails, nameBuilder)
        return nameBuilder.toString().trim { it <= ' ' }
    }

    private fun appendMakeAndModel(vinDetails: VinDetails?, nameBuilder: StringBuilder) {
        if (vinDetails == null) return

        val make = vinDetails.make
        val model = vinDetails.model
        appendMakeAndModel(make, model, nameBuilder)
    }

    private fun appendMakeAndModel(vinDetails: VehicleDetails?, nameBuilder: StringBuilder) {
        if (vinDetails == null) return

        val make = vinDetails.make
        val model = vinDetails.model
        appendMakeAndModel(make, model, nameBuilder)
    }

    /**
     * A null details object appends nothing, which leaves the builder empty and lets
     * normalizeVehicleName move on to its next source.
     */
    fun appendMakeModelYear(vinDetails: VehicleDetails?, nameBuilder: StringBuilder) {
        if (vinDetails == null) return

        val manufacturer = vinDetails.make
        val modelName = vinDetails.model
        val modelYear = vinDetails.year
        // A year of 0 is treated as missing
        val year = if (modelYear != 0) modelYear else null
        // When the year is null, year?.toString() is also null, so the helper leaves the year out.
        appendMakeModelYear(manufacturer, modelName, year?.toString(), nameBuilder)
    }

    fun appendMakeModelYear(vehicleImage: VehicleImage?, nameBuilder: StringBuilder) {
        if (vehicleImage == null) return

        val make = vehicleImage.make
        val model = vehicleImage.model
        val year = vehicleImage.year
        appendMakeModelYear(make, model, year, nameBuilder)
    }

    /**
     * Appends the make followed by a space, then the model; null and empty parts are skipped. Make
     * "Honda" with no model gives "Honda ", and the caller's trim cleans that up.
     */
    private fun appendMakeAndModel(
        make: String?,
        model: String?,
        nameBuilder: StringBuilder
    ) {
        if (!StringUtils.isStringNullOrEmpty(make)) {
            nameBuilder.append(make)
            nameBuilder.append(" ")
        }

        if (!StringUtils.isStringNullOrEmpty(model)) {
            nameBuilder.append(model)
        }
    }

    /**
     * Each non-empty part except the year is followed by a space. Make "Ford" and year "2018" with
     * no model give "Ford 2018".
     */
    private fun appendMakeModelYear(
        make: String?,
        model: String?,
        year: String?,
        nameBuilder: StringBuilder
    ) {
        if (!StringUtils.isStringNullOrEmpty(make)) {
            nameBuilder.append(make)
            nameBuilder.append(" ")
        }

        if (!StringUtils.isStringNullOrEmpty(model)) {
            nameBuilder.append(model)
            nameBuilder.append(" ")
        }

        if (!StringUtils.isStringNullOrEmpty(year)) {
            nameBuilder.append(year)
        }
    }

    fun getDefaultVehicleName(context: Context): String {
        return context.getString(R.string.unnamed_vehicle)
    }

    fun getDefaultVehicleMakeAndModel(context: Context): String {
        return context.getString(R.string.unknown_model)
    }

    fun getFormattedVehicleNameString(
        context: Context,
        vehicleIds: List<String?>,
        vehicleList: List<Vehicle>
    ): String {
        return getFormattedVehicleNameString(context, vehicleIds.toTypedArray(), vehicleList)
    }

    /**
     * Names are gathered in vehicleIds order by scanning every vehicle for each id. A null or
     * empty id array, or a null list, gives the zero-vehicles string. Otherwise the number of
     * matches picks the text: a count equal to the list size gives "all", more than two gives a
     * counted string, one gives the name itself, and two give both names in case-insensitive
     * alphabetical order.
     */
    fun getFormattedVehicleNameString(
        context: Context,
        vehicleIds: Array<String?>?,
        vehicleList: List<Vehicle>?
    ): String {
        val string = if (vehicleIds == null
            || vehicleIds.isEmpty()
            || vehicleList == null
        ) {
            context.getString(R.string.cars_0)
        } else {
            val names: MutableList<String> = ArrayList()
            for (vehicleId in vehicleIds) {
                for (vehicle in vehicleList) {
                    if (TextUtils.equals(vehicleId, vehicle.id)) {
                        names.add(normalizeVehicleName(context, vehicle))
                    }
                }
            }
            // Compares counts only. With three listed vehicles and three matched ids, the "all"
            // string is used even though no names are shown.
            if (names.size == vehicleList.size) {
                context.getString(R.string.cars_all)
            } else {
                // With five vehicles and three matches, the count 3 is passed to the
                // cars_3_or_more format.
                if (names.size > 2) {
                    context.getString(R.string.cars_3_or_more, names.size)
                } else {
                    if (names.size == 1) {
                        names[0]
                    } else if (names.size == 2) {
                        // Concatenate the two vehicle names in an alphabetically ordered list
                        if (names[0].compareTo(names[1], ignoreCase = true) < 0) {
                            context.getString(R.string.cars_2, names[0], names[1])
                        } else {
                            context.getString(R.string.cars_2, names[1], names[0])
                        }
                    } else {
                        // Reached when no id matched any listed vehicle, so the text is the same
                        // as when no ids were given.
                        context.getString(R.string.cars_0)
                    }
                }
            }
        }
        return string
    }

    /**
     * Returns null when VIN details, tank capacity, fuel level or fuel efficiency is missing.
     * Otherwise it passes all three to the overload.
     */
    fun calculateRange(vehicle: Vehicle): Double? {
        val vinDetails = vehicle.vinDetails
        return if (vinDetails != null) {
            val fuelCapacity = vinDetails.totalFuelCapacity
            val fuelLevel = vehicle.fuelLevel
            val fuelEfficiency = vehicle.fuelEfficiency

            if (fuelCapacity != null && fuelLevel != null && fuelEfficiency != null) {
                calculateRange(fuelCapacity, fuelLevel, fuelEfficiency)
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Treats the fuel level as a percentage of tank capacity and multiplies by efficiency, all in
     * base values. For example, 50% of 60 with efficiency 0.1 gives 50 × 0.01 × 60 × 0.1 = 3.0.
     * Each value is read with !!, so a null value throws.
     */
    fun calculateRange(
        fuelCapacity: Volume,
        fuelLevel: FuelLevel,
        fuelEfficiency: FuelEfficiency
    ): Double {
        return fuelLevel.value!! * 0.01 * fuelCapacity.baseValue!! * fuelEfficiency.baseValue!!
    }

    /**
     * True only when both the odometer and the virtual odometer have values and they differ by
     * more than EPSILON. A missing vehicle, odometer or either value gives false.
     */
    fun hasOdometerBeenSetByUser(vehicle: Vehicle?): Boolean {
        if (vehicle == null || vehicle.odometer == null) return false

        val odometerAttrValue = vehicle.odometer!!.value
        val virtualOdometerValue = vehicle.virtualOdometer?.value
        return if (odometerAttrValue != null && virtualOdometerValue != null) {
            Math.abs(vehicle.odometer!!.value!! - vehicle.virtualOdometer?.value!!) > EPSILON
        } else {
            false
        }
    }

    fun hasRealOdometerValue(vehicle: Vehicle?): Boolean {
        return vehicle?.realOdometer != null
    }

    /**
     * Needs all three: a non-empty mojioId, a non-null battery, and a battery connected flag that
     * is true.
     */
    fun isConnected(vehicle: Vehicle?): Boolean {
        return vehicle != null && !TextUtils.isEmpty(vehicle.mojioId) && !SanityUtils.isNull(vehicle.battery) && SanityUtils.isTrue(
            vehicle.battery.connected
        )
    }

    /**
     * Needs a non-empty mojioId and a location that LocationUtils reports as GPS-locked.
     */
    fun isSetup(vehicle: Vehicle): Boolean {
        return !TextUtils.isEmpty(vehicle.mojioId) && hasLocation(vehicle)
    }

    fun hasLocation(vehicle: Vehicle): Boolean {
        val location = vehicle.location
        return !SanityUtils.isNull(location) && LocationUtils.isGPSLocked(location!!)
    }

    /**
     * A vehicle with no gateway time always counts as stale. Otherwise the age (current local time
     * minus gateway time) is compared with an integer resource in milliseconds. With a threshold
     * of 600000, a report 700000 ms old is stale.
     */
    fun isStale(context: Context, vehicle: Vehicle): Boolean {
        val gatewayTime = vehicle.gatewayTime
        return gatewayTime == null
                || LocalTimeUtils.getCurrentLocalTime(context) - gatewayTime > context.getResources()
            .getInteger(R.integer.vehicle_unknown_location_threshold_ms)
    }

    /**
     * Same test as isStale but against the offline threshold resource, so the two checks can cross
     * their limits at different ages.
     */
    fun isStaleOffline(context: Context, vehicle: Vehicle): Boolean {
        val gatewayTime = vehicle.gatewayTime
        return gatewayTime == null
                || LocalTimeUtils.getCurrentLocalTime(context) - gatewayTime > context.getResources()
            .getInteger(R.integer.vehicle_unknown_location_to_offline_threshold_ms)
    }

    /**
     * Adds the offline subtitle format to the normalized name for OFFLINE, UNPLUGGED, UNKNOWN and
     * OFF_LINE. Because && binds tighter than ||, the live flag only affects DRIVING_BUT_OFFLINE,
     * which gets the suffix only when live is true.
     */
    fun getTitleName(context: Context, vehicle: Vehicle?, live: Boolean): String {
        var name = normalizeVehicleName(context, vehicle)

        val state = VehicleState.fromVehicle(vehicle)
        if (state == VehicleState.OFFLINE
            || state == VehicleState.UNPLUGGED
            ||
            live && state == VehicleState.DRIVING_BUT_OFFLINE
            || state == VehicleState.UNKNOWN
            || state == VehicleState.OFF_LINE
        ) {
            name =
                context.getString(R.string.toolbar_subtitle_vehicle_name_offline, name)
        }
        return name
    }

    fun isOfflineSearchingState(vehicleState: VehicleState): Boolean {
        return vehicleState == VehicleState.OFFLINE_SEARCHING
    }

    /**
     * Unlike getTitleName, this always counts DRIVING_BUT_OFFLINE and leaves out UNPLUGGED.
     * OFFLINE_SEARCHING is not included and has its own test above.
     */
    fun isOfflineState(vehicleState: VehicleState): Boolean {
        return vehicleState == VehicleState.OFFLINE ||
                vehicleState == VehicleState.DRIVING_BUT_OFFLINE ||
                vehicleState == VehicleState.UNKNOWN ||
                vehicleState == VehicleState.OFF_LINE
    }

    fun isOfflineState(vehicle: Vehicle?): Boolean {
        return isOfflineState(VehicleState.fromVehicle(vehicle))
    }

    fun isUnpluggedState(vehicleState: VehicleState): Boolean {
        return vehicleState == VehicleState.UNPLUGGED
    }

    fun isUnpluggedState(vehicle: Vehicle?): Boolean {
        return isUnpluggedState(VehicleState.fromVehicle(vehicle))
    }

    /**
     * Syncing is the name used here for the DRIVING_BUT_OFFLINE state.
     */
    fun isSyncingState(vehicle: Vehicle?): Boolean {
        return VehicleState.fromVehicle(vehicle) == VehicleState.DRIVING_BUT_OFFLINE
    }

    fun isStolenState(vehicle: Vehicle?): Boolean {
        return VehicleState.fromVehicle(vehicle) == VehicleState.STOLEN
    }

    fun isDrivingState(vehicle: Vehicle?): Boolean {
        return VehicleState.fromVehicle(vehicle) == VehicleState.DRIVING
    }

    fun isParkedState(vehicle: Vehicle?): Boolean {
        return VehicleState.fromVehicle(vehicle) == VehicleState.PARKED
    }

    /**
     * Non-vehicle assets are always false. For vehicle assets the result depends on the state
     * VehicleState derives from the nested vehicle.
     */
    fun isAssetVehicleUnplugged(asset: Asset): Boolean {
        if (asset.isVehicle) {
            val assetVehicle = asset.vehicle
            if (isUnpluggedState(assetVehicle?.vehicle)) {
                return true
            }
        }
        return false
    }

    fun getDecoratedVehicles(
        gson: Gson,
        vehicles: List<Vehicle>,
        storage: Storage?
    ): List<DecoratedVehicle> {
        // Parses the storage JSON once and reuses the result for every vehicle in the list.
        return getDecoratedVehicles(gson, vehicles, parseStorageToVehicleData(gson, storage))
    }

    fun getDecoratedVehicles(
        gson: Gson,
        vehicles: List<Vehicle>,
        storageMap: VehiclesStorage?
    ): List<DecoratedVehicle> {
        // Builds one decoration per input vehicle, in the same order. A null storage map gives
        // every vehicle the default decoration.
        val decoratedVehicles: MutableList<DecoratedVehicle> = ArrayList()
        for (vehicle in vehicles) {
            decoratedVehicles.add(getDecoratedVehicle(vehicle, storageMap?.getVehicle(vehicle.id)))
        }
        return decoratedVehicles
    }

    /**
     * Parses the storage on every call, which replaces the shared VehiclesStorage container each
     * time the parse succeeds.
     */
    fun getDecoratedVehicle(gson: Gson, vehicle: Vehicle, storage: Storage?): DecoratedVehicle {
        val vehicleData = parseStorageToVehicleData(gson, storage)
        return getDecoratedVehicle(vehicle, vehicleData?.getVehicle(vehicle.id))
    }

    /**
     * Returns true when the odometer is missing or the schedule's interval list is empty. A null
     * schedule or null interval list gives false. Otherwise the window is the mileage-limit
     * resource plus the odometer in miles, and the result is true if any interval not marked
     * completed has a distanceKey inside that window. A limit of 500 with 12000 miles gives 12500,
     * so an open interval at 12300 is due.
     */
    fun isAnyServiceIntervalShouldBeDone(
        odometer: Odometer?,
        serviceSchedule: ServiceSchedule?,
        context: Context
    ): Boolean {
        if (SanityUtils.isNull(odometer)) return true
        if (serviceSchedule?.serviceIntervals?.isEmpty() == true) return true

        val mileageDelta =
            (context.resources?.getInteger(R.integer.service_schedule_mileage_limit) ?: 0) +
                    getConvertedOdometerValue(odometer!!)

        val incompleteServiceIntervals =
            serviceSchedule?.serviceIntervals?.filter { !it.completed == true }
        return incompleteServiceIntervals?.any { it.distanceKey!! <= mileageDelta } ?: false
    }

    /**
     * Converts the odometer to the user's display unit and makes it positive. If that unit is
     * kilometres, it is converted again to miles. The result is truncated, so 1609.344 km becomes
     * 1000 miles and 1000.9 becomes 1000.
     */
    fun getConvertedOdometerValue(odometer: Odometer): Int {
        val unitConversionManager: UnitConversionManager = get<UnitConversionManager>()
        var distance = unitConversionManager.convert(odometer)
        distance = abs(distance)
        if (unitConversionManager.getDistanceUnit() === DistanceUnit.KILOMETERS) {
            distance =
                unitConversionManager.getDistanceUnit().convertTo(DistanceUnit.MILES)
                    .convert(distance)
        }
        return distance.toInt()
    }

    /**
     * Has a side effect: a successful parse replaces VehiclesStorage.container, which other
     * readers of the singleton share, and then returns the singleton. A null storage value or
     * malformed JSON returns null, and on failure the previous container stays in place.
     */
    private fun parseStorageToVehicleData(gson: Gson, storage: Storage?): VehiclesStorage? {
        val vehiclesData = storage?.value
        if (vehiclesData != null) {
            try {
                VehiclesStorage.container =
                    gson.fromJson(vehiclesData, VehiclesStorage.VehicleContainer::class.java)
                return VehiclesStorage
            } catch (e: JsonSyntaxException) {
                return null
            }
        } else {
            return null
        }
    }

    /**
     * With no stored data, color and icon come from fromString(null) and showOnMap defaults to
     * true.
     */
    private fun getDecoratedVehicle(vehicle: Vehicle, vehicleData: VehiclesStorage.Vehicle?): DecoratedVehicle {
        return DecoratedVehicle(
            vehicle,
            DecoratedVehicle.Decoration(
                AssetColor.fromString(vehicleData?.color),
                DecoratedVehicle.Model.fromString(vehicleData?.icon)
            ),
            vehicleData?.showOnMap ?: true
        )
    }

    /**
     * A missing distanceToNextService is replaced by a default Distance before conversion. The
     * value is converted to the display unit and, when that unit is kilometres, to miles, then
     * truncated to Int.
     */
    fun getConvertedNextServiceValue(nextService: NextService): Int {
        val unitConversionManager: UnitConversionManager = get<UnitConversionManager>()
        val distance = unitConversionManager.convert(
            nextService.distanceToNextService ?: Distance()
        )
        return if (unitConversionManager.getDistanceUnit() === DistanceUnit.KILOMETERS) unitConversionManager.getDistanceUnit()
            .convertTo(DistanceUnit.MILES).convert(distance).toInt() else distance.toInt()
    }

    /**
     * Gets the Context from Koin rather than from a parameter. Returns 0 when resources are null.
     */
    fun getUpcomingServiceMileageLimitValue(): Int {
        val context = get<Context>()
        return context.resources?.getInteger(R.integer.service_schedule_mileage_limit) ?: 0
    }
}

/**
 * Maps the fuel percentage to a colour attribute. Null gives statusFour, 0 up to but not including
 * 25 gives statusThree, 25 up to but not including 50 gives statusTwo, and anything else gives
 * statusOn, including 50 and above and negative values. For example, 30.0 gives statusTwoColor.
 */
fun FuelLevel.detectLevelColor(): Int {
    val fuelLevel = SanityUtils.getValue(this)

    return when {
        fuelLevel == null -> R.attr.statusFourColor
        fuelLevel >= 0.0 && fuelLevel < 25.0 -> R.attr.statusThreeColor
        fuelLevel >= 25.0 && fuelLevel < 50.0 -> R.attr.statusTwoColor
        else -> R.attr.statusOnColor
    }
}

/**
 * Any HIGH or CRITICAL code gives statusThreeColor. A null list, an empty list, or only lower
 * severities give statusTwoColor.
 */
fun List<DiagnosticCode>?.detectLevelColor(): Int {
    val haveHighDtc = this?.any { it.severity == RiskSeverity.HIGH || it.severity == RiskSeverity.CRITICAL } == true

    return if (haveHighDtc) R.attr.statusThreeColor else R.attr.statusTwoColor
}

/**
 * Starts from the vehicle's existing codes, then adds synthesized codes for oil level, air filter,
 * brake fluid, oil pressure and tire pressure, each flagged with isExtraCode. The combined list is
 * de-duplicated and written back to diagnosticCodes. Existing codes come first, so when this is
 * called again, earlier synthesized codes with the same code text and timestamp win and the new
 * copies are dropped.
 */
fun Vehicle.collectDTCs(context: Context) {
    val listOfDTC = mutableListOf<DiagnosticCode>()

    this.diagnosticCodes?.let { listOfDTC.addAll(it) }

    // At most one oil-level code is made. Very low is checked before low, and low before high, so
    // the most severe matching warning wins.
    engineOil?.let { oil ->
        when {
            oil.hasVeryLowWarning() -> OilWarningType.LEVEL_VERY_LOW
            oil.hasLowWarning() -> OilWarningType.LEVEL_LOW
            oil.hasHighWarning() -> OilWarningType.LEVEL_HIGH
            else -> null
        }?.apply {
            // The chosen OilWarningType is the outer apply receiver, and it supplies keyResId and
            // key. this@collectDTCs is needed to reach the vehicle for its name.
            DiagnosticCode().apply {
                code = context.getString(R.string.vehicle_timeline_type_oil_level)
                description = context.getString(
                    R.string.vehicle_overview_dtc_oil_and_pressure_alert,
                    VehicleUtils.normalizeVehicleName(context, this@collectDTCs),
                    context.getString(keyResId)
                )
                instructions = key
                severity = RiskSeverity.HIGH
                timestamp = engineOil?.timestamp
                ignored = false
                isExtraCode = true
            }.also { listOfDTC.add(it) }
        }
    }

    if (this.hasAirFilterAlert() == true) {
        DiagnosticCode().apply {
            code = context.getString(R.string.vehicle_timeline_type_air_filter_message)
            description = context.getString(R.string.vehicle_timeline_type_air_filter_dtc_description)
            instructions = context.getString(R.string.vehicle_timeline_type_air_filter_dtc_instructions)
            severity = RiskSeverity.MEDIUM
            // Uses the engine oil timestamp, so the dedup key for this code shares that time, and
            // the timestamp is null when there is no engine oil data.
            timestamp = engineOil?.timestamp
            ignored = false
            isExtraCode = true
        }.also { listOfDTC.add(it) }
    }

    if (this.hasBrakeFluidWarning() == true) {
        DiagnosticCode().apply {
            code = context.getString(R.string.vehicle_timeline_type_brake_fluid_level_screen_title)
            description = context.getString(
                R.string.vehicle_health_type_brake_fluid_card_message,
                VehicleUtils.normalizeVehicleName(context, this@collectDTCs)
            )
            timestamp = brakeFluid.timestamp
            severity = RiskSeverity.MEDIUM
            ignored = false
            isExtraCode = true
        }.also { listOfDTC.add(it) }
    }

    // The pressure code is independent of the oil-level code above, so one call can add both oil
    // codes.
    engineOil?.takeIf { it.hasPressureWarning() }?.let {
        DiagnosticCode().apply {
            code = context.getString(R.string.vehicle_timeline_type_oil_pressure)
            description = context.getString(
                R.string.vehicle_overview_dtc_oil_and_pressure_alert,
                VehicleUtils.normalizeVehicleName(context, this@collectDTCs),
                context.getString(OilWarningType.PRESSURE_LOW.keyResId)
            )
            instructions = OilWarningType.PRESSURE_LOW.key
            severity = RiskSeverity.HIGH
            timestamp = engineOil?.timestamp
            ignored = false
            isExtraCode = true
        }.also { listOfDTC.add(it) }
    }

    // At most one tire code is added. Priority runs very low, then low, then sensor error, then
    // general issue. When no check matches, nothing is added.
    this.tirePressure?.let { pressures ->
        when {
            pressures.isTirePressureVeryLow() -> DiagnosticCode().apply {
                code = context.getString(R.string.vehicle_dtc_tire_pressure_very_low)
                description = context.getString(R.string.vehicle_dtc_tire_pressure_very_low_instructions)
                instructions = context.getString(R.string.vehicle_dtc_tire_pressure_very_low)
                severity = RiskSeverity.HIGH
                timestamp = pressures.timestamp
                ignored = false
                isExtraCode = true
            }.also { listOfDTC.add(it) }
            pressures.isTirePressureLow() -> DiagnosticCode().apply {
                code = context.getString(R.string.vehicle_dtc_tire_pressure_low)
                description = context.getString(R.string.vehicle_dtc_tire_pressure_low_instructions)
                instructions = context.getString(R.string.vehicle_dtc_tire_pressure_low)
                severity = RiskSeverity.MEDIUM
                timestamp = pressures.timestamp
                ignored = false
                isExtraCode = true
            }.also { listOfDTC.add(it) }
            pressures.isTirePressureSensorError() -> DiagnosticCode().apply {
                code = context.getString(R.string.vehicle_dtc_tire_pressure_sensor_error)
                description = context.getString(R.string.vehicle_dtc_tire_pressure_sensor_error_instructions)
                instructions = context.getString(R.string.vehicle_dtc_tire_pressure_sensor_error)
                severity = RiskSeverity.MEDIUM
                timestamp = pressures.timestamp
                ignored = false
                isExtraCode = true
            }.also { listOfDTC.add(it) }
            pressures.isTirePressureIssue() -> DiagnosticCode().apply {
                code = context.getString(R.string.vehicle_dtc_tire_pressure_issue)
                description = context.getString(R.string.vehicle_dtc_tire_pressure_issue_instructions)
                instructions = context.getString(R.string.vehicle_dtc_tire_pressure_issue)
                severity = RiskSeverity.MEDIUM
                timestamp = pressures.timestamp
                ignored = false
                isExtraCode = true
            }.also { listOfDTC.add(it) }
        }
    }

    // When the list is empty the vehicle's diagnosticCodes is left as it was, including a null
    // value.
    if (listOfDTC.isNotEmpty()) {
        // Dedup codes by code and timestamp
        val seen = HashSet<Pair<String?, Any?>>()
        val result = mutableListOf<DiagnosticCode>()

        listOfDTC.forEach {
            // HashSet.add returns false for a code and timestamp pair it already holds, so the
            // first occurrence is kept and list order is preserved. Two entries with the same code
            // text and timestamp collapse into one.
            if (seen.add(Pair(it.code, it.timestamp))) {
                result.add(it)
            }
        }

        this.diagnosticCodes = result.toTypedArray()
    }
}

/**
 * Codes flagged as extra, which includes those collectDTCs synthesizes. Returns null when the
 * vehicle has no codes.
 */
val Vehicle.specialDTCs: List<DiagnosticCode>?
    get() = this.diagnosticCodes?.filter { it.isExtraCode == true }

/**
 * Keeps only codes whose flag is exactly false. A code with a null flag appears in neither this
 * list nor specialDTCs.
 */
val Vehicle.normalDTCs: List<DiagnosticCode>?
    get() = this.diagnosticCodes?.filter { it.isExtraCode == false }
