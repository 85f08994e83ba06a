package io.moj.motion.base.widget

import android.content.res.Resources
import android.view.View
import com.hookedonplay.decoviewlib.DecoView
import io.moj.motion.base.R

/**
 * Fills the driver score gauges of a trip: a score from 0 to 100 for the trip ([driverScore], in
 * [driverScoreView]) and for the driver's average ([averageScore], in [averageScoreView]); a null
 * score leaves its gauge as it is.
 */
object GaugeView {

    const val MAX_SCORE = 100

    fun setupGaugeView(
        driverScoreView: DecoView,
        averageScoreView: DecoView,
        driverScore: Int?,
        averageScore: Int?
    ) {
        driverScore?.let { showScore(driverScoreView, it) }
        averageScore?.let { showScore(averageScoreView, it) }
    }

    /**
     * An empty gauge, read out as "score not available".
     */
    fun setupGaugeViewNoDriverScore(resources: Resources, view: DecoView) {
        view.visibility = View.VISIBLE
        view.contentDescription = resources.getString(R.string.trip_driver_score_not_available)
    }

    private fun showScore(view: DecoView, score: Int) {
        val value = score.coerceIn(0, MAX_SCORE)
        view.visibility = View.VISIBLE
        view.contentDescription = view.resources.getString(R.string.gauge_score_description, value, MAX_SCORE)
    }
}
