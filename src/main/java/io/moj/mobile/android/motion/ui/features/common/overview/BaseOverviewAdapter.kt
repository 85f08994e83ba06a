/*
 * Builds the status tiles of one vehicle for a RecyclerView and leaves drawing them to subclasses.
 * setData and setVinRecord store their inputs and rebuild items from all of the stored state, so
 * the two can arrive in either order; clear empties everything and notifies the view. Each tile is
 * a DecoratedItem holding its type, its icons, a colour attribute chosen from the vehicle's state,
 * its title, its description and the intent of its detail screen.
 */
package io.moj.mobile.android.motion.ui.features.common.overview

import android.content.Context
import android.widget.AdapterView
import androidx.recyclerview.widget.RecyclerView
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.vehicles.VinRecord
import io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.ServiceScheduleActivity
import io.moj.mobile.android.motion.ui.home.contextualcard.card.color
import io.moj.mobile.android.motion.ui.settings.SettingsActivity
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.android.motion.util.extension.hasPastDueService
import io.moj.mobile.android.motion.util.getNormalDTCs
import io.moj.mobile.module.utility.android.mojio.MojioUtils
import io.moj.mobile.module.utility.android.mojio.isZte
import io.moj.motion.base.core.model.ServiceSchedule
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.model.Feature
import org.koin.android.ext.android.getKoin

/**
 * The car status tiles of a vehicle: fuel, battery, engine codes, recalls (once the VIN's record
 * is known and recalls are enabled), Wi-Fi (for a device with a hotspot) and the service schedule
 * (once the vehicle has one, or smart maintenance). Each tile is coloured
 * by its state and opens its detail screen; subclasses draw the tiles.
 */
abstract class BaseOverviewAdapter<VH : RecyclerView.ViewHolder>(
    protected val context: Context,
    protected val clickListener: AdapterView.OnItemClickListener
) : RecyclerView.Adapter<VH>() {

    /**
     * Extra horizontal padding of every tile, in pixels.
     */
    abstract var padding: Int

    /**
     * Rebuilt whole on each change; protected so subclasses can bind from it.
     */
    protected val items = mutableListOf<DecoratedItem>()

    /**
     * Latest inputs, kept so either setter can rebuild with the other's data.
     */
    private var asset: Asset? = null
    private var mojio: Mojio? = null
    private var vinRecord: VinRecord? = null
    private var serviceSchedule: ServiceSchedule? = null

    override fun getItemCount(): Int = items.size

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    fun getItemByPosition(position: Int): DecoratedItem? = items.getOrNull(position)

    /**
     * The VIN record is kept, so a recall tile stays through a new asset until setVinRecord
     * replaces it.
     */
    fun setData(asset: Asset, mojio: Mojio?, serviceSchedule: ServiceSchedule?) {
        this.asset = asset
        this.mojio = mojio
        this.serviceSchedule = serviceSchedule
        rebuild()
    }

    fun setVinRecord(vinRecord: VinRecord?) {
        this.vinRecord = vinRecord
        rebuild()
    }

    fun clear() {
        asset = null
        mojio = null
        vinRecord = null
        serviceSchedule = null
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Order is fixed: fuel, battery and codes come first whenever there is a vehicle, then
     * recalls, Wi-Fi and service schedule when they apply. Example: no VIN record, a device with a
     * Wi-Fi radio, and no schedule without smart maintenance gives four tiles, with Wi-Fi at
     * position 3.
     */
    private fun rebuild() {
        items.clear()
        // Without an asset or its vehicle the list stays empty.
        val vehicle = asset?.vehicle?.vehicle ?: return
        items.add(fuelItem(vehicle))
        items.add(batteryItem(vehicle))
        items.add(dtcItem(vehicle))
        recallsItem(vehicle)?.let { items.add(it) }
        wifiItem(vehicle)?.let { items.add(it) }
        serviceScheduleItem(vehicle)?.let { items.add(it) }
    }

    private fun fuelItem(vehicle: Vehicle): DecoratedItem {
        val fuelLevel = vehicle.fuelLevel
        // A reading is rounded to a whole number for the description (42.6 gives 43); no reading
        // shows the plain title.
        val description = fuelLevel?.value?.let {
            context.getString(R.string.overview_fuel_description, Math.round(it))
        } ?: context.getString(R.string.overview_fuel)
        return DecoratedItem(
            OverviewStatusItemType.Fuel,
            R.drawable.ic_overview_fuel,
            R.drawable.ic_overview_fuel_background,
            severityColor(fuelLevel?.riskSeverity),
            R.string.overview_fuel,
            description,
            SettingsActivity.newFuelIntent(context, vehicle.id)
        )
    }

    private fun batteryItem(vehicle: Vehicle): DecoratedItem =
        DecoratedItem(
            OverviewStatusItemType.Battery,
            R.drawable.ic_overview_battery,
            R.drawable.ic_overview_battery,
            severityColor(vehicle.battery?.riskSeverity),
            R.string.overview_battery,
            context.getString(R.string.overview_battery),
            SettingsActivity.newBatteryIntent(context, vehicle, mojio?.isZte() ?: false)
        )

    private fun dtcItem(vehicle: Vehicle): DecoratedItem {
        // Only codes whose ignored flag is exactly false count, so null and true are both left
        // out; a null list counts as none. Example: three codes with one ignored gives 2 and the
        // alert colour.
        val codes = getNormalDTCs(vehicle)?.filter { it.ignored == false }.orEmpty()
        return DecoratedItem(
            OverviewStatusItemType.Dtc,
            R.drawable.ic_overview_dtc,
            R.drawable.ic_overview_dtc,
            if (codes.isEmpty()) R.attr.statusZeroColor else R.attr.statusThreeColor,
            R.string.overview_dtc,
            context.resources.getQuantityString(R.plurals.overview_dtc_description, codes.size, codes.size),
            SettingsActivity.newDtcIntent(context, vehicle.id)
        )
    }

    private fun recallsItem(vehicle: Vehicle): DecoratedItem? {
        // No tile until the VIN record has arrived, or when the recall resource flag is off.
        val record = vinRecord ?: return null
        if (!context.resources.getBoolean(R.bool.notification_recall_enabled)) return null
        // A record with no recall list counts 0 and shows the all-good colour.
        val count = record.recalls?.size ?: 0
        return DecoratedItem(
            OverviewStatusItemType.Recalls,
            R.drawable.ic_overview_recalls,
            R.drawable.ic_overview_recalls,
            if (count == 0) R.attr.statusZeroColor else R.attr.statusThreeColor,
            R.string.overview_recalls,
            context.resources.getQuantityString(R.plurals.overview_recalls_description, count, count),
            SettingsActivity.newRecallsIntent(context, vehicle.id, vehicle.vin, VehicleUtils.normalizeVehicleName(context, vehicle))
        )
    }

    private fun wifiItem(vehicle: Vehicle): DecoratedItem? {
        // No tile without a device or when the device has no Wi-Fi radio; a hotspot that is off
        // gets statusOneColor.
        val mojio = mojio?.takeIf { it.wifiRadio != null } ?: return null
        val enabled = MojioUtils.isWifiEnabled(mojio)
        return DecoratedItem(
            OverviewStatusItemType.Wifi,
            R.drawable.ic_overview_wifi,
            R.drawable.ic_overview_wifi,
            if (enabled) R.attr.statusZeroColor else R.attr.statusOneColor,
            R.string.overview_wifi,
            context.getString(if (enabled) R.string.overview_wifi_on else R.string.overview_wifi_off),
            SettingsActivity.newWifiIntent(context, mojio.id, vehicle.id)
        )
    }

    /**
     * Smart maintenance (the device reports the distance to the next service) opens the smart
     * schedule; otherwise the schedule's intervals, coloured when one is due.
     */
    private fun serviceScheduleItem(vehicle: Vehicle): DecoratedItem? {
        // Looked up from Koin on every rebuild, since support depends on this vehicle and device.
        val smart = context.app.getKoin().get<FlavourManager>().isFeatureSupported(Feature.SMART_MAINTENANCE, vehicle, mojio)
        // With neither a stored schedule nor smart maintenance there is no tile.
        if (serviceSchedule == null && !smart) return null
        // Smart maintenance asks the vehicle whether a service is past due; otherwise the odometer
        // is checked against the schedule's intervals.
        val due = if (smart) vehicle.hasPastDueService() else VehicleUtils.isAnyServiceIntervalShouldBeDone(vehicle.odometer, serviceSchedule, context)
        return DecoratedItem(
            OverviewStatusItemType.ServiceSchedule,
            R.drawable.ic_mechanic,
            R.drawable.ic_mechanic,
            if (due) R.attr.statusThreeColor else R.attr.statusZeroColor,
            R.string.service_schedule,
            context.getString(R.string.service_schedule),
            ServiceScheduleActivity.newServiceScheduleListIntent(context, vehicle.id, smart)
        )
    }

    /**
     * No reading, or a LOW or NONE risk, shows the "all good" colour.
     */
    private fun severityColor(riskSeverity: RiskSeverity?): Int = when (riskSeverity) {
        // Any other severity takes the colour its color extension gives.
        null, RiskSeverity.NONE, RiskSeverity.LOW -> R.attr.statusZeroColor
        else -> riskSeverity.color
    }
}
