/*
 * Hosts the repair shop list for one vehicle and switches to a details screen when a shop is
 * chosen. onCreate needs the vehicle id and Location that newIntent puts in the intent, and it
 * adds RepairShopsFragment to the content container. navigateToDetails hides the top fragment and
 * adds a details fragment on the back stack. onBackPressed lets the base class pop that entry,
 * then shows the list again or finishes when no fragment is left.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.repairShops

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.android.motion.ui.features.vehicles.repairShops.details.RepairShopsDetailsFragment
import io.moj.motion.base.util.setupActionBar
import io.moj.motion.data.model.repairshops.RepairShop
import io.moj.motion.data.R as DataR

class RepairShopsActivity : AuthenticatedActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_toolbar)
    setupActionBar(findViewById<Toolbar>(DataR.id.toolbar), this, true, null, null)

    // Both extras are required, and a missing one throws IllegalArgumentException before any
    // fragment is added.
    val vehicleId = intent.getStringExtra(EXTRA_VEHICLE_ID)
        ?: throw IllegalArgumentException("vehicle id must not be null")
    val location = intent.getParcelableExtra<Location>(EXTRA_LOCATION)
        ?: throw IllegalArgumentException("vehicle location must not be null")
    addFragment(CONTENT_RES_ID, RepairShopsFragment.newInstance(vehicleId, location), false, false)
  }

  fun navigateToDetails(repairShop: RepairShop) {
    // Hides the last added fragment (the list) in a transaction kept off the back stack, so
    // popping back does not undo this hide.
    supportFragmentManager.beginTransaction()
        .hide(supportFragmentManager.fragments.last())
        .commit()

    val details = RepairShopsDetailsFragment.newInstance(repairShop)
    supportFragmentManager.beginTransaction()
        .add(CONTENT_RES_ID, details, details.javaClass.simpleName)
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .addToBackStack(details.javaClass.simpleName)
        .commitAllowingStateLoss()
  }

  override fun onBackPressed() {
    // super pops the details entry when one is on the back stack, so the fragment list below is
    // read after the pop.
    super.onBackPressed()
    val currentFragment = supportFragmentManager.fragments.lastOrNull()
    if (currentFragment == null) {
      finish()
    } else {
      // The list fragment has to be shown by hand here because the pop leaves it hidden, and its
      // toolbar title is set again.
      if (currentFragment is RepairShopsFragment) {
        supportFragmentManager.beginTransaction().show(currentFragment).commit()
        currentFragment.makeToolbarTitle()
      }
    }
  }

  companion object {
    private val CONTENT_RES_ID = R.id.container_content

    private const val EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID"
    private const val EXTRA_LOCATION = "EXTRA_LOCATION"

    /**
     * Puts in both extras that onCreate demands.
     */
    fun newIntent(context: Context, vehicleId: String, location: Location): Intent {
      return Intent(context, RepairShopsActivity::class.java).apply {
        putExtra(EXTRA_VEHICLE_ID, vehicleId)
        putExtra(EXTRA_LOCATION, location)
      }
    }
  }
}
