/*
 * Shows the details of one trip: a map of its route, the list of events recorded on it, and a pair
 * of menu items that show whether the trip has a business tag. The vehicle id, trip id and vehicle
 * name arrive in the arguments bundle. The view model receives them as Koin parameters, and
 * onCreateView copies them into fields and builds the map presenter. Data then flows through the
 * view model's LiveData, observed in executeBindings: the matching timeline item triggers the trip
 * load, and the loaded trip feeds the map and the menu. The fragment lifecycle callbacks are
 * forwarded to the map presenter, so it must be created in onCreateView before any of them run.
 */
package io.moj.motion.timeline.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import io.moj.java.sdk.model.Trip
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseMVVMFragment
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.motion.base.helper.timlineBizExpensingEnabled
import io.moj.mobile.android.motion.ui.shared.MapConfiguration
import io.moj.motion.base.util.hasBusinessTag
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.cache.timeline.TimelineType
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.FragmentTripOverviewBinding
import io.moj.motion.timeline.util.TimelineIntentCreator
import io.moj.motion.timeline.view.TripOverviewMapPresenter
import io.moj.motion.timeline.view.activities.TripDetailsActivity
import io.moj.motion.timeline.view.adapterdelegate.TimelineEventAdapter
import io.moj.motion.timeline.view.adapterdelegate.TimelineListItemModel
import io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class TimelineOverviewFragment : BaseMVVMFragment<TimelineDetailsViewModel>(),
    TripOverviewMapPresenter.TripOverviewMapListener,
    EventListClickListener, View.OnClickListener {

    private lateinit var binding: FragmentTripOverviewBinding
    private lateinit var mapPresenter: TripOverviewMapPresenter
    /**
     * These stay null until onCreateOptionsMenu inflates them. They also stay null when the
     * expensing flag is on, so every use goes through a safe call.
     */
    private var bizOffMenuItem: MenuItem? = null
    private var bizOnMenuItem: MenuItem? = null

    private lateinit var adapter: TimelineEventAdapter

    lateinit var vehicleId: String
    lateinit var tripId: String
    lateinit var vehicleName: String
    /**
     * This is filled by the tripDetailLiveData observer. If the trip arrives before the menu is
     * built, onCreateOptionsMenu reads it from here.
     */
    protected var trip: Trip? = null

    // Parameters are read from the arguments, since the view model may be created before onCreateView fills the fields
    override val viewModel: TimelineDetailsViewModel by viewModel {
        parametersOf(
            requireArguments().getString(ARG_VEHICLE_ID),
            requireArguments().getString(ARG_TRIP_ID),
            requireArguments().getString(ARG_VEHICLE_NAME)
        )
    }

    /**
     * This is null until the timelineDetails observer finds the item for tripId. Until then, taps
     * on the business buttons only send the analytics event.
     */
    private var currentTimelineItem: TimelineItem? = null

    private val intentCreator: TimelineIntentCreator by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_trip_overview,
                container,
                false
            )
        // Without this call, onCreateOptionsMenu is never invoked and the business menu items
        // never appear.
        setHasOptionsMenu(true)

        binding.lifecycleOwner = viewLifecycleOwner
        binding.vm = viewModel

        // requireNotNull throws IllegalArgumentException when an argument is missing, so the
        // fragment has to be built with newInstance or with a bundle from newArgument.
        vehicleId = requireNotNull(arguments?.getString(ARG_VEHICLE_ID))
        vehicleName = requireNotNull(arguments?.getString(ARG_VEHICLE_NAME))
        tripId = requireNotNull(arguments?.getString(ARG_TRIP_ID))

        with(binding) {
            val googleClient = get<GoogleApiClientHelper>()
            val mapConfiguration = MapConfiguration.Builder()
                .initialCamera(googleClient.lastUserLatLng)
                .build()

            scrollView.addTouchableChild(containerMap)

            // The tag!! assertion throws if the fragment was added without a tag.
            mapPresenter = TripOverviewMapPresenter(
                childFragmentManager,
                tag!!,
                containerMap,
                vehicleId,
                this@TimelineOverviewFragment,
                false,
                config = mapConfiguration
            ).apply {
                // onCreate is called here by hand, because the lifecycle forwarding below only
                // starts at onStart.
                onCreate()
            }
        }

        adapter = TimelineEventAdapter(this)
        // The list stays hidden until the first timelineItemList emission, which makes it visible.
        binding.viewEvent.eventsRecyclerView.visibility = View.GONE
        binding.viewEvent.eventsRecyclerView.adapter = adapter

        setupClickListener()
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        context?.run {
            // Both items are inflated, and showBusinessExpensesState keeps exactly one of them
            // visible.
            if (!this.timlineBizExpensingEnabled()) {
                inflater.inflate(R.menu.menu_business_delete, menu)
                menu.findItem(R.id.biz_expense_off).also {
                    it.actionView.setOnClickListener(this@TimelineOverviewFragment)
                    bizOffMenuItem = it
                }
                menu.findItem(R.id.biz_expense_on).also {
                    it.actionView.setOnClickListener(this@TimelineOverviewFragment)
                    bizOnMenuItem = it
                }
                // This covers a trip that loaded before the menu existed. A trip that arrives
                // later is handled by the observer.
                trip?.let { showBusinessExpensesState(it.hasBusinessTag) }
            }
        }
    }

    private fun showBusinessExpensesState(hasBusinessTag: Boolean) {
        context?.run {
            if (!this.timlineBizExpensingEnabled()) {
                // For example, with hasBusinessTag true the off item is hidden and the on item is
                // shown.
                bizOffMenuItem?.isVisible = !hasBusinessTag
                bizOnMenuItem?.isVisible = hasBusinessTag
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Both buttons run the same action. The view model's updateTag works out the change
            // from the current item.
            R.id.btn_biz_expense_on, R.id.btn_biz_expense_off -> {
                trackEvent(Event.CAR_TIMELINE_TRIP_DETAIL_BUSINESS_TRIPS_TAPPED)
                currentTimelineItem?.let {
                    viewModel.updateTag(it)
                }
            }
        }
    }

    fun setupClickListener() {
        with(binding) {
            txtBehavior.setOnClickListener {
                // The tap is ignored until trip details have loaded. The map is hidden before the
                // activity switches to the behavior view.
                if (viewModel.tripDetailLiveData.value != null) {
                    mapPresenter.hideMap()
                    (activity as? TripDetailsActivity)?.onTripBehavior()
                }
            }
        }
    }

    override fun executeBindings(viewModel: TimelineDetailsViewModel) {
        super.executeBindings(viewModel)

        viewModel.timelineDetails.observe(viewLifecycleOwner, Observer {
            // This takes the first item whose result id equals tripId. It is null when the list is
            // null or has no match.
            val item = it?.run {
                firstOrNull {
                    tripId == it.result?.id
                }
            }
            // Any non-null list triggers a trip fetch by id, even when no item matched.
            if (it != null) {
                viewModel.getTrip(tripId, vehicleId)
            }
            currentTimelineItem = item
        })

        viewModel.tripDetailLiveData.observe(viewLifecycleOwner, Observer { trip ->
            trip?.let { trip ->
                mapPresenter.setTrip(trip)
                this.trip = trip
                showBusinessExpensesState(trip.hasBusinessTag)
            }
        })

        viewModel.tagUpdateResult.observe(viewLifecycleOwner, Observer {
            it?.let {
                // The result of a tag change is written back to the timeline database through the
                // view model.
                viewModel.updateTimelineDbWith(it)
            }
        })

        viewModel.timelineItemList.observe(viewLifecycleOwner, Observer {
            it?.let {
                // An event is kept only when its type is non-null and both display flags are true.
                val events = it.filter {
                    it.type?.shouldShowOnTripDetails == true && it.type?.shouldShowOnTimeline == true
                }
                if (events.isNotEmpty()) {
                    binding.viewEvent.containerTripEvents.visibility = View.VISIBLE
                    adapter.setTimeline(events)
                } else
                    binding.viewEvent.containerTripEvents.visibility = View.GONE
            } ?: adapter.setTimeline(null)
            binding.viewEvent.eventsRecyclerView.visibility = View.VISIBLE

        })
    }

    /**
     * Each of these overrides calls super first, then forwards the same callback to the map
     * presenter.
     */
    override fun onStart() {
        super.onStart()
        mapPresenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapPresenter.onResume()
    }

    override fun onPause() {
        super.onPause()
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
    }

    override fun OnItemClick(item: ItemModel) {
        // This cast throws ClassCastException if the adapter ever reports another item model type.
        val timelineItem =
            (item as TimelineListItemModel.TimelineItemEventModel).timelineItem

        // Emergency incidents open no screen.
        if (timelineItem.type == TimelineType.EMERGENCY_INCIDENT) return

        (viewModel.vehicle.value)?.let {
            intentCreator.getIntent(it, timelineItem)?.let {
                startActivity(it)
            }
        }
    }

    companion object {
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_TRIP_ID = "ARG_TRIP_ID"
        private const val ARG_VEHICLE_NAME = "ARG_VEHICLE_NAME"
        val TAG = TimelineOverviewFragment::class.java.simpleName

        /**
         * These keys must match the ones read by the view model factory and onCreateView.
         */
        fun newArgument(vehicleId: String, tripId: String, vehicleName: String): Bundle {
            val bundle = Bundle()
            bundle.putString(ARG_VEHICLE_ID, vehicleId)
            bundle.putString(ARG_TRIP_ID, tripId)
            bundle.putString(ARG_VEHICLE_NAME, vehicleName)

            return bundle
        }

        fun newInstance(vehicleId: String, tripId: String, vehicleName: String): TimelineOverviewFragment {
            val timelineOverviewFragment = TimelineOverviewFragment()
            timelineOverviewFragment.arguments = newArgument(vehicleId, tripId,vehicleName)

            return timelineOverviewFragment
        }
    }

    /**
     * Hides the loading indicator once the map reports that it is ready.
     */
    override fun onMapIdleAndReady() { binding.tripDetailsProgress.visibility = View.GONE
    }

    /**
     * Tapping the map stretches it down to the top of the address panel and turns on zooming.
     */
    override fun onMapClicked() { setMapHeight(addressBottomViewHeight = binding.viewTripDetail.containerAddresses.getHeight())
        mapPresenter.enableZoom()
    }

    private fun setMapHeight(addressBottomViewHeight: Int) {
        val mapLocationIntArray = intArrayOf(0, 0)
        val map = binding.containerMap
        map.getLocationOnScreen(mapLocationIntArray)
        // If there is no context, the screen height falls back to 1, and the computed height turns
        // negative.
        val height = context?.resources?.displayMetrics?.heightPixels ?: 1

        val layoutParams = map.layoutParams
        // For example, a 2000 px screen, a map top at y=300 and a 400 px address panel give 2000 -
        // 400 - 300 = 1300 px.
        layoutParams.height = height - addressBottomViewHeight - mapLocationIntArray[1]

        map.layoutParams = layoutParams
    }


}
