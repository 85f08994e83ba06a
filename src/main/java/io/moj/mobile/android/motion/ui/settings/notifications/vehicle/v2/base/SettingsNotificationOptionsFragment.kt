/*
 * Base screen for a vehicle notification setting whose choices appear as a list of options.
 * onCreateView shows the parent's custom container and inflates the sensitivity threshold layout
 * into it. onViewCreated then wires a RecyclerView with a NotificationOptionAdapter whose taps are
 * passed to the subclass's saveSelection. It also builds a SettingsNotificationOptionsPresenter on
 * the same root, so the container follows the switch state. Subclasses may override
 * optionSingleSelection, which is read once when the adapter is created.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotificationFragment
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.SettingsVehicleNotificationPresenter
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.base.adapter.NotificationOption
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.base.adapter.NotificationOptionAdapter
import io.moj.mobile.android.motion.ui.widget.DividerItemDecoration

abstract class SettingsNotificationOptionsFragment : SettingsVehicleNotificationFragment() {

    protected lateinit var recyclerView: RecyclerView
    /**
     * Private and never assigned in this class, so getTitleResId returns 0.
     */
    private var titleResId: Int = 0

    open val optionSingleSelection = true

    override fun getTitleResId(): Int {
        return titleResId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Shown unconditionally here; once the presenter exists, its setSwitchEnabled hides or
        // shows this same container.
        view.findViewById<FrameLayout>(R.id.container_settings_custom_notification).also {
            it.visibility = View.VISIBLE

            layoutInflater.inflate(
                R.layout.item_settings_notifications_sensitivity_threshold,
                it,
            )
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(requireContext()))

        recyclerView.adapter =
            NotificationOptionAdapter(requireContext(), optionSingleSelection) {
                saveSelection(it)
            }

        // The cast throws ClassCastException unless the concrete fragment implements
        // OnSettingsChangedListener.
        presenter = (
            SettingsNotificationOptionsPresenter(
                view,
                setting,
                (this as SettingsVehicleNotificationPresenter.OnSettingsChangedListener)
            )
        )
    }

    abstract fun saveSelection(notificationOption: NotificationOption)

    /**
     * The screen suffix is the resolved title string of the current setting.
     */
    override fun getScreenSuffix() = getString(setting.titleResId)

}
