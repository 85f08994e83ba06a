/*
 * Property delegate that re-renders a GeofenceAddEditFragment whenever its screen state is
 * assigned; the initial value is stored without a callback.
 */
package io.moj.mobile.android.motion.ui.settings.geofence

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class GeofenceAddEditScreenObservable(initialValue: GeofenceAddEditFragment.StateGeofenceScreen,
                                      private val mFragment: GeofenceAddEditFragment) :
        ObservableProperty<GeofenceAddEditFragment.StateGeofenceScreen>(initialValue) {

    /**
     * ObservableProperty calls this after every assignment, even when the new state equals the old
     * one.
     */
    override fun afterChange(property: KProperty<*>,
                             oldValue: GeofenceAddEditFragment.StateGeofenceScreen,
                             newValue: GeofenceAddEditFragment.StateGeofenceScreen) {
        // After setting screen, invalidate the fragment for the new state
        mFragment.invalidate(newValue)
    }
}
