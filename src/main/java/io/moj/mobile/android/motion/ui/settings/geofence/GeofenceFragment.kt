/*
 * Base for the geofence fragments: typed access to the hosting GeofenceActivity and a toolbar
 * title setter; the activity is null and the title call does nothing when the host is not of the
 * expected type.
 */
package io.moj.mobile.android.motion.ui.settings.geofence

import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.core.BaseFragment

abstract class GeofenceFragment : BaseFragment() {

    protected val geofenceActivity: GeofenceActivity?
        get() = activity as? GeofenceActivity

    protected fun setTitle(title: String?) {
        val authenticatedActivity = activity as? AuthenticatedActivity
        authenticatedActivity?.setToolbarTitle(title)
    }

}
