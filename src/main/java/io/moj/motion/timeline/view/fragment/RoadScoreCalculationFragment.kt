package io.moj.motion.timeline.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.timeline.R

/**
 * Explains how the road (driver) score of a trip is calculated; opened from the trip details'
 * score. Back returns to the trip.
 */
class RoadScoreCalculationFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_road_score_calculation, container, false)

    companion object {
        fun newInstance() = RoadScoreCalculationFragment()
    }
}
