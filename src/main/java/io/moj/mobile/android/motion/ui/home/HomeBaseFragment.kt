/*
 * Base fragment for home screens that starts a geofence loader once its activity is created. The
 * loaded list comes back through onGeofenceListLoaded, which does nothing here, so subclasses
 * override it to use the geofences.
 */
package io.moj.mobile.android.motion.ui.home

import android.os.Bundle
import androidx.loader.app.LoaderManager
import io.moj.mobile.android.motion.data.loader.GeofencesLoaderCallback
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.motion.base.core.BaseFragment

abstract class HomeBaseFragment : BaseFragment(), GeofencesLoaderCallback.Listener {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initLoader with the fixed ID reuses a loader that already exists for this fragment
        // instead of starting another, so the callback can deliver its existing result.
        LoaderManager.getInstance(this)
            .initLoader(
                LOADER_ID_GEOFENCES,
                Bundle.EMPTY,
                GeofencesLoaderCallback(
                    requireContext(),
                    this
                )
            )
    }

    override fun onGeofenceListLoaded(geofenceList: List<Geofence>?) {
    }

    /**
     * Safe cast, so this is null when detached or when hosted by a different activity.
     */
    protected fun getHomeActivity() = activity as? HomeActivity

    companion object {
        private const val LOADER_ID_GEOFENCES = 1

        private const val REQUEST_CODE_BOTTOM_FRAGMENT = 100
    }
}
