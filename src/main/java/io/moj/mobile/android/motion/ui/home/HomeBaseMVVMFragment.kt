/*
 * View-model variant of the home base fragment. Once the activity is created it starts the
 * geofence loader and passes the results to onGeofenceListLoaded, which is empty here and meant to
 * be overridden. It adds nothing to the view model handling it inherits.
 */
package io.moj.mobile.android.motion.ui.home

import android.os.Bundle
import androidx.loader.app.LoaderManager
import io.moj.mobile.android.motion.data.loader.GeofencesLoaderCallback
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.motion.base.core.BaseMVVMFragment
import io.moj.motion.base.core.BaseVM

abstract class HomeBaseMVVMFragment<VM : BaseVM> : BaseMVVMFragment<VM>(), GeofencesLoaderCallback.Listener {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fixed loader ID 1 lets LoaderManager reuse the existing loader on recreation rather than
        // creating a new one.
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
     * Returns null when the fragment is detached or its activity is not a HomeActivity.
     */
    protected fun getHomeActivity() = activity as? HomeActivity

    companion object {
        private const val LOADER_ID_GEOFENCES = 1

        private const val REQUEST_CODE_BOTTOM_FRAGMENT = 100
    }
}
