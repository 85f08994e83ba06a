/*
 * Shows one trip's details: a map of the route, counts of harsh events and, when the trip has
 * scores, speeding violations drawn on the map. The vehicle id, trip id and vehicle name come in
 * through the arguments; onCreateView reads them, asks the view model for the trip and binds the
 * layout. onViewCreated builds the map presenter, and the lifecycle callbacks forward to it.
 * executeBindings observes the trip and the view model's events and pushes both into the
 * infraction group and the presenter. The map switches between a minimized and an expanded state,
 * driven by the label, the minimize button, map taps and infraction selection.
 */
package io.moj.motion.timeline.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer

import io.moj.java.sdk.model.Trip
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.core.BaseMVVMFragment
import io.moj.motion.base.core.shared.AppRaterDialogHelper
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.mobile.android.motion.ui.shared.MapConfiguration
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.base.util.getRapidAccelsCount
import io.moj.motion.base.util.getHarshBrakesCount
import io.moj.motion.base.util.getCorneringCount
import io.moj.motion.base.util.formatEventDurationForSpeedViolationInfractionGroup
import io.moj.motion.base.util.UnitConversionManager
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.FragmentTripDetailNewBinding
import io.moj.motion.timeline.view.TripOverviewMapPresenter
import io.moj.motion.timeline.view.activities.TripDetailsActivity
import io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Implementing the presenter's listener lets it call back onMapClicked and onMapIdleAndReady.
 * mapPresenter must be set in onViewCreated before any observer or click handler below reaches it.
 */
class TripDetailsFragment : BaseMVVMFragment<TimelineDetailsViewModel>(), TripOverviewMapPresenter.TripOverviewMapListener {

    /**
     * Besides building the view model, this initializer fills the lateinit trip, vehicle and name
     * fields. onCreateView also sets them from the arguments.
     */
    override val viewModel: TimelineDetailsViewModel by viewModel {
        tripId = requireArguments().getString(ARG_TRIP_ID)!!
        vehicleId = requireArguments().getString(ARG_VEHICLE_ID)!!
        vehicleName = requireArguments().getString(ARG_VEHICLE_NAME)!!
        parametersOf(vehicleId, tripId, vehicleName)
    }
    private val unitConversionManager: UnitConversionManager by inject()
    private val googleApiHelper: GoogleApiClientHelper by inject()
    private lateinit var binding: FragmentTripDetailNewBinding
    private lateinit var mapPresenter: TripOverviewMapPresenter
    /**
     * Guards expandMap and minimizeMap so each acts only when the state actually changes.
     */
    private var isMapExtended = false
    /**
     * Starts true and becomes false once the delayed runnable hides the label. It lives on the
     * instance, so a rebuilt view keeps the label hidden.
     */
    private var showTouchMapLabel = true
    /**
     * Assigned in onViewCreated only while the label is still showing; onResume reposts it and
     * onPause cancels it on the label view.
     */
    private lateinit var runnable: Runnable
    private lateinit var vehicleId: String
    private lateinit var vehicleName: String
    private lateinit var tripId: String

    companion object {
        private const val ARG_TRIP_ID = "ARG_TRIP_ID"
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_VEHICLE_NAME = "ARG_VEHICLE_NAME"
        private const val MINIMIZED_MAP_PERCENTAGE = 0.7f
        private const val FULL_MAP_PERCENTAGE = 1f
        val TAG: String = TripDetailsFragment::class.java.simpleName

        /**
         * The viewModel initializer and onCreateView both read all three keys with !!, so a bundle
         * missing any of them throws NullPointerException.
         */
        fun newArgument(vehicleId: String, tripId: String, vehicleName: String) = Bundle().apply {
            putString(ARG_VEHICLE_ID, vehicleId)
            putString(ARG_TRIP_ID, tripId)
            putString(ARG_VEHICLE_NAME, vehicleName)
        }

        fun newInstance(vehicleId: String, tripId: String, vehicleName: String) = TripDetailsFragment().apply {
            arguments = newArgument(vehicleId, tripId, vehicleName)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_trip_detail_new, container, false)
        // Clears any infraction selection before trip data arrives.
        binding.igInfractions.unSelectedAll()
        binding.lifecycleOwner = viewLifecycleOwner
        vehicleId = arguments?.getString(ARG_VEHICLE_ID)!!
        tripId = arguments?.getString(ARG_TRIP_ID)!!
        vehicleName = arguments?.getString(ARG_VEHICLE_NAME)!!

        setupClickListener()

        // This is the first access to viewModel, so its initializer may run here.
        viewModel.getTrip(tripId, vehicleId)

        binding.vm = viewModel

        (activity as AuthenticatedActivity).setToolbarTitle(vehicleName)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppRaterDialogHelper().tripDetailView(requireContext(), requireActivity().supportFragmentManager)

        if (showTouchMapLabel) {
            // Fades out and hides the touch-to-pan label after a delay.
            runnable = Runnable {
                if (binding.tvTouchMapToPan.context != null) {
                    val fadeOut = AnimationUtils.loadAnimation(binding.tvTouchMapToPan.context, R.anim.fade_out)
                    if (fadeOut != null) {
                        binding.tvTouchMapToPan.animation = fadeOut
                        binding.tvTouchMapToPan.animate()
                        binding.tvTouchMapToPan.visibility = View.GONE
                        showTouchMapLabel = false
                    }
                }
            }
            // postDelayed takes milliseconds. When the fragment has no context, the delay falls
            // back to 5000.
            val delay = context?.resources?.getInteger(R.integer.trip_detail_touch_button_autohide_delay)?.toLong()
                    ?: 5000
            // Posting on the label view ties the callback to that view, which onPause and onResume
            // cancel or repost on.
            binding.tvTouchMapToPan.postDelayed(runnable, delay)
        } else {
            binding.tvTouchMapToPan.visibility = View.GONE
        }

        // The camera starts at the user's last known location from the helper, before the trip's
        // bounds are applied.
        val mapConfiguration = MapConfiguration.Builder()
                .initialCamera(googleApiHelper.lastUserLatLng)
                .build()

        // tag!! requires the fragment to have been added with a tag.
        mapPresenter = TripOverviewMapPresenter(childFragmentManager, tag!!, binding.containerMap, vehicleId, this, false, mapConfiguration)
        mapPresenter.onCreate()
    }

    private fun setupClickListener() {
        binding.tvTouchMapToPan.setOnClickListener {
            expandMap()
        }

        binding.ivMinimizeMap.setOnClickListener {
            minimizeMap()
        }

        // This handler casts to TripDetailsActivity, so only that activity may host this fragment
        // when the click fires.
        binding.containerRoadscoreCalculation.setOnClickListener {
            (activity as TripDetailsActivity).showRoadscoreCalculationInfo()
        }
    }

    override fun executeBindings(viewModel: TimelineDetailsViewModel) {
        super.executeBindings(viewModel)

        // Null values and trips whose id differs from tripId are skipped, so leftover data for
        // another trip is never drawn. The order is: subtitle, counts, the speeding request, then
        // the zoom rule is set before setTrip draws the route.
        viewModel.tripDetailLiveData.observe(viewLifecycleOwner, Observer event@{
            if (it == null || it.id != tripId) return@event

            setActivitySubtitle(it.endTimestamp)
            updateInfractions(it)

            // For example, if driverScore is null but averageDriverScore is set, speeding
            // violations are still requested.
            if (isDriverScoringAvailable(it)) {
                viewModel.getSpeedingViolations(tripId, vehicleId)
            }

            mapPresenter.updateZoomBoundsToFirstAndLastPointOnCameraIdle()
            mapPresenter.setTrip(it)
        })

        // Only RenderInfractions for this trip is acted on; all other event types fall to the
        // empty branch.
        viewModel.eventsLiveData.observe(viewLifecycleOwner, Observer {
            when (val event = it?.content) {
                is TimelineDetailsViewModel.Event.RenderInfractions -> {
                    if (event.trip.id == tripId) {
                        renderMapWithInfractions(event)
                        // The progress bar can also be hidden by onMapIdleAndReady; whichever
                        // comes first hides it.
                        binding.tripDetailsProgress.visibility = View.GONE
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * Hides the details group and the pan label, shows the minimize button and turns on zoom.
     */
    private fun expandMap() {
        if (!isMapExtended) {
            binding.tripDetailsGroup.visibility = View.GONE
            binding.ivMinimizeMap.visibility = View.VISIBLE
            binding.tvTouchMapToPan.visibility = View.GONE
            isMapExtended = true
            mapPresenter.enableZoom()
        }
    }

    /**
     * Undoes expandMap. It shows the pan label again only if the auto-hide has not yet run,
     * reframes the map on the trip's first and last points, clears highlights and turns off
     * dragging.
     */
    private fun minimizeMap() {
        if (isMapExtended) {
            binding.tripDetailsGroup.visibility = View.VISIBLE
            binding.ivMinimizeMap.visibility = View.INVISIBLE
            if (showTouchMapLabel) {
                binding.tvTouchMapToPan.visibility = View.VISIBLE
            } else {
                binding.tvTouchMapToPan.visibility = View.GONE
            }
            isMapExtended = false
            mapPresenter.updateZoomBoundsToFirstAndLastPointOnCameraIdle()
            mapPresenter.unHighLightAll()
            mapPresenter.disableDragging()
        }
    }

    private fun setActivitySubtitle(endTimestamp: Long) {
        // Puts the trip's formatted end date into the scoring label string, which becomes the
        // toolbar subtitle.
        val trip_details_scoring_label = getString(R.string.trip_details_scoring_label, ContentUtils.formatTripDate(requireContext(), endTimestamp))
        (requireActivity() as TripDetailsActivity).updateToolbarSubtitle(trip_details_scoring_label)
    }

    override fun onStart() {
        super.onStart()
        mapPresenter.onStart()
    }

    /**
     * Removing before reposting leaves only one pending hide, and it restarts the full delay after
     * each resume. This path reads resources directly, with no fallback.
     */
    override fun onResume() {
        super.onResume()
        if (showTouchMapLabel) {
            binding.tvTouchMapToPan.removeCallbacks(runnable)
            binding.tvTouchMapToPan.postDelayed(runnable, resources.getInteger(R.integer.trip_detail_touch_button_autohide_delay).toLong())
        }
        mapPresenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Cancels a pending hide so it does not run while the fragment is paused.
        binding.tvTouchMapToPan.removeCallbacks(runnable)
        mapPresenter.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapPresenter.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapPresenter.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapPresenter.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapPresenter.onDestroyView()
        // After tearing down the map, this asks the view model to clear its live data.
        viewModel.clearLiveData()
    }

    override fun onBackPressed(): Boolean {
        // Hides the map first, then returns whatever the base class decides about consuming back.
        mapPresenter.hideMap()
        return super.onBackPressed()
    }

    private fun renderMapWithInfractions(event: TimelineDetailsViewModel.Event.RenderInfractions) {
        // Sets the event's trip on the presenter again, then shows the minutes over the speed
        // limit and draws the violations using the unit converter.
        mapPresenter.setTrip(event.trip)
        binding.igInfractions.setMinOverSpeedLimitValue(formatEventDurationForSpeedViolationInfractionGroup(event.minutesOverSpeedLimit))
        mapPresenter.renderSpeedingViolations(event.speedingViolations, unitConversionManager)
    }

    /**
     * Fills the rapid-acceleration, harsh-brake and cornering counts from the trip's harsh events.
     * Selecting a group highlights its markers and expands the map; unselecting clears every
     * selection and highlight and minimizes the map.
     */
    private fun updateInfractions(trip: Trip) {
        binding.igInfractions.setRapidAccellsValue(trip.harshEvents.getRapidAccelsCount())
        binding.igInfractions.setHarshBrakesValue(trip.harshEvents.getHarshBrakesCount())
        binding.igInfractions.setCorneringValue(trip.harshEvents.getCorneringCount())

        binding.igInfractions.setOnInfractionsSelectedListener {
            mapPresenter.highLightMarkerGroup(it)
            expandMap()
        }

        binding.igInfractions.setOnInfractionsUnSelectedListener {
            it.unSelectedAll()
            mapPresenter.unHighLightAll()
            minimizeMap()
        }

        binding.igInfractions.visibility = View.VISIBLE
    }

    private fun isDriverScoringAvailable(trip: Trip): Boolean {
        // True when either score is present; only then does the fragment request speeding
        // violations.
        return trip.driverScore != null || trip.averageDriverScore != null
    }

    override fun onMapClicked() {
        // A map tap clears the infraction selection before expanding, so no group stays
        // highlighted without its selection.
        binding.igInfractions.unSelectedAll()
        expandMap()
    }

    override fun onMapIdleAndReady() {
        // The map reports it is idle and ready, so the loading indicator is no longer needed.
        binding.tripDetailsProgress.visibility = View.GONE
    }
}
