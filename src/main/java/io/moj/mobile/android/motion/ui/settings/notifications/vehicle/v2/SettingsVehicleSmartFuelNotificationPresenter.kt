package io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotification
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotificationPresenter

/**
 * The fuel notification screen: the switch and sounds of the base screen, plus the choice between
 * the low fuel and the smart fuel notification.
 */
class SettingsVehicleSmartFuelNotificationPresenter(
    root: View,
    setting: SettingsVehicleNotification
) : SettingsVehicleNotificationPresenter(root, setting), SettingsNotificationFuelAdapter.OnItemSelectedListener {

    private var fuelTypeListener: OnFuelTypeChangedListener? = null
    private val fuelTypeAdapter = SettingsNotificationFuelAdapter(this)
    private val fuelTypeContainer: View = root.findViewById(R.id.container_fuel_type)

    init {
        val recyclerView = root.findViewById<RecyclerView>(R.id.recycler_fuel_type)
        recyclerView.layoutManager = LinearLayoutManager(root.context)
        recyclerView.adapter = fuelTypeAdapter
    }

    fun setOnFuelTypeChangedListener(listener: OnFuelTypeChangedListener?) {
        fuelTypeListener = listener
    }

    /**
     * Marks the stored fuel type without reporting it back as a change.
     */
    fun selectFuelType(fuelType: NotificationFuelType) {
        fuelTypeAdapter.populateSelectedFuelType(fuelType)
    }

    /**
     * The fuel type only matters while the notification is on.
     */
    override fun setSwitchEnabled(enabled: Boolean) {
        super.setSwitchEnabled(enabled)
        fuelTypeContainer.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun onItemSelected(sound: NotificationFuelType) {
        fuelTypeListener?.onCheckedChanged(sound)
    }

    interface OnFuelTypeChangedListener {
        fun onCheckedChanged(fuelType: NotificationFuelType)
    }
}
