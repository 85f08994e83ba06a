/*
 * The overview fragment is added as the root screen. The two navigation callbacks put the history
 * and details fragments into the same container, and every fragment gets this activity as its
 * navigation listener.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.tires

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.util.setupActionBar
import io.moj.motion.ui.features.vehicles.tires.TireLocation
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Hosts the tire scan screens of one vehicle: the tire overview, a tire's scan history and one
 * scan's details. The screens share this activity's [TireScanVM]. Its menu opens tire sizing.
 */
class TireScanActivity : AuthenticatedActivity(), TireScanNavigationListener {

    /**
     * A missing extra becomes an empty id.
     */
    private val vehicleId: String by lazy { intent.getStringExtra(EXTRA_VEHICLE_ID).orEmpty() }

    /**
     * Created here so that the screens' shared view model lives as long as the activity.
     */
    private val viewModel: TireScanVM by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)
        val toolbar = findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)
        setupActionBar(toolbar, this, true, intent.getStringExtra(EXTRA_VEHICLE_NAME))
        // Only on a fresh start: after recreation the fragment manager restores the fragments
        // itself, and adding the root again would put a second overview on top.
        if (savedInstanceState == null) {
            addFragment(FRAGMENT_CONTAINER_RES_ID, TireScanFragment.newInstance(vehicleId, this), false, false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_tire_scan, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other item goes to the default handling; tire sizing opens its own activity and is
        // reported as handled.
        if (item.itemId != R.id.action_tire_sizing) return super.onOptionsItemSelected(item)
        startActivity(TireSizingActivity.newIntent(this))
        return true
    }

    /**
     * Opens the history of one tire for the same vehicle as the overview.
     */
    override fun navigateToScanHistoryScreen(screenLevel: Int, tireLocation: TireLocation) {
        addFragment(FRAGMENT_CONTAINER_RES_ID, TireScanHistoryFragment.newInstance(vehicleId, tireLocation, this), true, true)
    }

    /**
     * The details screen needs only the scan id, not the vehicle.
     */
    override fun navigateToScanDetailsScreen(screenLevel: Int, tireScanId: String) {
        addFragment(FRAGMENT_CONTAINER_RES_ID, TireScanDetailsFragment.newInstance(tireScanId, this), true, true)
    }

    companion object {
        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content
        private const val EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID"
        private const val EXTRA_VEHICLE_NAME = "EXTRA_VEHICLE_NAME"

        /**
         * vehicleName may be null; it is passed straight to setupActionBar as the title.
         */
        fun newIntent(context: Context, vehicleId: String, vehicleName: String?): Intent =
            Intent(context, TireScanActivity::class.java)
                .putExtra(EXTRA_VEHICLE_ID, vehicleId)
                .putExtra(EXTRA_VEHICLE_NAME, vehicleName)
    }
}
