package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.util.setupActionBar

class GloveBoxAuthenticationActivity : AuthenticatedActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_toolbar)
    val toolbar = findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)
    // The title is null when the intent lacks EXTRA_VEHICLE_NAME, such as one not built by
    // newIntent.
    setupActionBar(toolbar, this, true, intent.getStringExtra(EXTRA_VEHICLE_NAME),
        getString(R.string.home_tab_nav_car_glovebox))
    // The fragment takes no arguments. The vehicle name only goes to the action bar.
    addFragment(FRAGMENT_CONTAINER_RES_ID, AuthenticationFragment.newInstance(), false, false)
  }

  companion object {

    private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content
    /**
     * Key shared by newIntent and onCreate; both must use the same value.
     */
    private const val EXTRA_VEHICLE_NAME = "VEHICLE_NAME"

    /**
     * Intent builder for creating an intent to this [GloveBoxAuthenticationActivity].
     *
     * @param context     The [Context] for creating the [Intent].
     * @param vehicleName The name of the Vehicle
     * @return The created [Intent] for this activity.
     */
    fun newIntent(context: Context, vehicleName: String): Intent {
      val intent = Intent(context, GloveBoxAuthenticationActivity::class.java)
      intent.putExtra(EXTRA_VEHICLE_NAME, vehicleName)
      return intent
    }
  }
}
