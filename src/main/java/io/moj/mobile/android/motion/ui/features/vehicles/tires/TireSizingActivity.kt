/*
 * Activity that hosts the tire sizing layout and sets up its toolbar, with a close icon in place
 * of the usual up arrow.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.tires

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.util.setupActionBar

class TireSizingActivity : AuthenticatedActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_tire_sizing)
    setupToolbar()
  }

  private fun setupToolbar() {
    // The toolbar id comes from another module's R class, so the layout must include that shared
    // toolbar.
    findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar).apply {
      setupActionBar(this@TireSizingActivity, true, getString(R.string.tire_sizing_toolbar_title))
      // These calls follow setupActionBar because supportActionBar is non-null only once a toolbar
      // is installed; otherwise ?. makes them no-ops.
      supportActionBar?.setDisplayHomeAsUpEnabled(true)
      supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_icon_app_bar)
    }
  }

  companion object {
    /**
     * The intent carries no extras.
     */
    fun newIntent(context: Context) = Intent(context, TireSizingActivity::class.java)
  }
}
