/*
 * Reads a position, bearing and name from the extras that newIntent puts in, and uses the name as
 * the toolbar title. On first creation it puts a Street View panorama fragment at that position
 * into the content container, with the panorama camera turned to the bearing.
 */
package io.moj.mobile.android.motion.ui.shared.streetview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.maps.StreetViewPanoramaOptions
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.StreetViewPanoramaCamera
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.ToolbarActivityNew

/**
 * Street View at a map marker's position, looking the way the marker points, titled with the
 * place's name.
 */
class StreetViewActivity : ToolbarActivityNew() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.title = intent.getStringExtra(EXTRA_NAME)
        // After recreation the fragment manager restores the panorama, so it is added only once.
        if (savedInstanceState == null) {
            val position: LatLng? = intent.getParcelableExtra(EXTRA_POSITION)
            val options = StreetViewPanoramaOptions()
                .position(position)
                .panoramaCamera(
                    StreetViewPanoramaCamera.Builder()
                        .bearing(intent.getFloatExtra(EXTRA_BEARING, 0f))
                        .build()
                )
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_content, SupportStreetViewPanoramaFragment.newInstance(options))
                .commit()
        }
    }

    /**
     * No BaseFragment is used; the panorama fragment is placed into the container by hand.
     */
    override fun getFragment(): BaseFragment? = null

    companion object {
        private const val EXTRA_POSITION = "EXTRA_POSITION"
        private const val EXTRA_BEARING = "EXTRA_BEARING"
        private const val EXTRA_NAME = "EXTRA_NAME"

        /**
         * The only place where the extras read in onCreate are filled.
         */
        fun newIntent(context: Context, position: LatLng, bearing: Float, name: String): Intent =
            Intent(context, StreetViewActivity::class.java)
                .putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_BEARING, bearing)
                .putExtra(EXTRA_NAME, name)
    }
}
