/*
 * Intro screen for geofences: it sets the toolbar title, shows a description and a create button
 * that opens the add form through GeofenceActivity. At the same time it loads the saved geofences
 * with a loader, and once a non-empty list arrives it asks the activity to show the list screen
 * instead.
 */
package io.moj.mobile.android.motion.ui.settings.geofence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.loader.app.LoaderManager
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.loader.GeofencesLoaderCallback
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.android.motion.ui.shared.BottomViewPresenter
import io.moj.mobile.module.utility.android.extension.isNullOrEmpty

class GeofenceIntroFragment : GeofenceFragment(), BottomViewPresenter.OnRightButtonClickListener,
    GeofencesLoaderCallback.Listener {

    override fun onRightButtonClicked() {
        geofenceActivity?.onAddGeofence()
    }

    /**
     * Finishes the whole activity and returns true to report back as handled.
     */
    override fun onBackPressed(): Boolean {
        geofenceActivity?.finish()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_geofence_intro, container, false)
        setTitle(getString(R.string.geofence_title))
        view.findViewById<TextView>(R.id.txt_description).setText(R.string.geofence_description_normal)
        val bottomViewContainer = view.findViewById<View>(R.id.container_bottom_view)
        BottomViewPresenter.Builder(bottomViewContainer)
            .withRightButton(R.string.geofence_intro_create_button, false, this)
            .build()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loader id 0 is local to this fragment's LoaderManager; results come back through
        // onGeofenceListLoaded.
        LoaderManager.getInstance(this)
            .initLoader(LOADER_GEOFENCE, Bundle.EMPTY, GeofencesLoaderCallback(requireContext(), this))
    }

    /**
     * A null or empty list leaves the intro in place.
     */
    override fun onGeofenceListLoaded(geofenceList: List<Geofence>?) {
        // Existing geofences skip the intro and go straight to the list
        if (!isNullOrEmpty(geofenceList)) {
            geofenceActivity?.launchGeofenceList()
        }
    }

    companion object {
        private const val LOADER_GEOFENCE = 0

        fun newInstance(): GeofenceIntroFragment {
            return GeofenceIntroFragment()
        }
    }
}
