/*
 * Shows a trip's driving-behaviour screen. newInstance puts the vehicle id, trip id and vehicle
 * name into the arguments, which feed both the Koin-built view model and the tripId and vehicleId
 * fields. onCreateView inflates and binds the layout and reads those ids. executeBindings then
 * asks the view model for the trip whenever the timeline details arrive non-null.
 */
package io.moj.motion.timeline.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer

import io.moj.motion.base.core.BaseMVVMFragment
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.FragmentTripBehaviourBinding
import io.moj.motion.timeline.view.activities.TripDetailsActivity
import io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel

import kotlin.LazyThreadSafetyMode

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

/**
 * A fragment that shows the driving behaviour of a trip.
 */
class TripBehaviourFragment : BaseMVVMFragment<TimelineDetailsViewModel>() {

    /**
     * Created on first access without synchronisation. The three arguments go to Koin by position,
     * in the order vehicle id, trip id, vehicle name, and requireArguments throws if the fragment
     * has no arguments.
     */
    override val viewModel: TimelineDetailsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<TimelineDetailsViewModel> {
            parametersOf(
                requireArguments().getString(ARG_VEHICLE_ID),
                requireArguments().getString(ARG_TRIP_ID),
                requireArguments().getString(ARG_VEHICLE_NAME)
            )
        }
    }

    private lateinit var binding: FragmentTripBehaviourBinding

    lateinit var tripId: String
    lateinit var vehicleId: String

    override fun executeBindings(viewModel: TimelineDetailsViewModel) {
        super.executeBindings(viewModel)
        // Reads tripId and vehicleId, which onCreateView assigns, so a lateinit read throws if
        // this runs first. Null emissions are skipped.
        viewModel.timelineDetails.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                viewModel.getTrip(tripId, vehicleId)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_trip_behaviour,
            container,
            false
        )
        // Ties LiveData-backed layout expressions to the view's lifecycle, not the fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.vm = viewModel
        // A missing id throws here rather than failing later in getTrip.
        vehicleId = arguments?.getString(ARG_VEHICLE_ID)!!
        tripId = arguments?.getString(ARG_TRIP_ID)!!
        setupClickListener()
        return binding.root
    }

    private fun setupClickListener() {
        with(binding) {
            // The safe cast makes the tap do nothing under any other host activity.
            txtOverview.setOnClickListener {
                (activity as? TripDetailsActivity)?.onTripOverview()
            }
        }
    }

    companion object {
        private const val ARG_TRIP_ID: String = "ARG_TRIP_ID"
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_VEHICLE_NAME = "ARG_VEHICLE_NAME"

        val TAG: String = TripBehaviourFragment::class.java.simpleName

        fun newArgument(vehicleId: String, tripId: String, vehicleName: String) = Bundle().apply {
            putString(ARG_VEHICLE_ID, vehicleId)
            putString(ARG_TRIP_ID, tripId)
            putString(ARG_VEHICLE_NAME, vehicleName)
        }

        /**
         * Creating the fragment through this factory ensures the arguments read above are present.
         */
        fun newInstance(vehicleId: String, tripId: String, vehicleName: String) =
            TripBehaviourFragment().apply {
                arguments = newArgument(vehicleId, tripId, vehicleName)
            }
    }
}
