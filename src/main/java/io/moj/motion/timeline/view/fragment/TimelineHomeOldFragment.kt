/*
 * Shows a vehicle's timeline in two modes: a normal paged list with pull-to-refresh, and a list
 * limited to a date range. Both are fed by one TimelineHomeViewModel, resolved from a Koin scope
 * with the fragment arguments. onCreateView binds the layout and wires listeners, then
 * executeBindings observes two LiveData streams; the first timeline emission builds both adapters
 * with their paging listeners and starts the first API load. The filter dialog returns its date
 * range through onActivityResult with request code 0, which stores the range in the view model,
 * switches to filter mode and loads filtered results. onResume and onPause start and stop the view
 * model's periodic update task.
 */
package io.moj.motion.timeline.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseMVVMFragment
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.data.cache.timeline.TimelineType
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.FragmentTimelineOldBinding
import io.moj.motion.timeline.di.TIMELINE_QUALIFIER
import io.moj.motion.timeline.util.TimelineIntentCreator
import io.moj.motion.timeline.view.BizExpensingPagingFooterScrollListener
import io.moj.motion.timeline.view.activities.TripDetailsActivity
import io.moj.motion.timeline.view.adapterdelegate.BizExpensingTimelinePagerAdapter
import io.moj.motion.timeline.view.adapterdelegate.TimelineListItemModel
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Also serves as the pull-to-refresh listener and as the item event listener that the view model
 * calls back.
 */
class TimelineHomeOldFragment: BaseMVVMFragment<TimelineHomeViewModel>(), SwipeRefreshLayout.OnRefreshListener, TimelineItemEventListener {
    /**
     * Builds an optional intent for a vehicle and timeline item; a null result means nothing is
     * started.
     */
    private val intentCreator: TimelineIntentCreator by inject()

    private lateinit var binding: FragmentTimelineOldBinding

    /**
     * Resolved lazily from the Koin scope "filter", so the arguments set by newInstance must exist
     * before first access; the creation time is cut to the start of its day by withTime(0, 0, 0,
     * 0), so a vehicle created at 15:42 passes that day's midnight.
     */
    override val viewModel: TimelineHomeViewModel by lazy {
        getKoin().getOrCreateScope("filter", TIMELINE_QUALIFIER).get<TimelineHomeViewModel> {
            parametersOf(
                requireArguments().getString(ARG_VEHICLE_ID),
                DateTime(requireArguments().getLong(ARG_VEHICLE_CREATE_TIME))
                    .withTime(0, 0, 0, 0).millis,
                requireArguments().getString(ARG_VEHICLE_NAME),
                requireArguments().getString(ARG_USER_EMAIL)
            )
        }
    }

    private lateinit var adapterDelegate: BizExpensingTimelinePagerAdapter

    /**
     * Kept untruncated; it is the earliest date offered by the filter dialog and the default start
     * compared by day in onActivityResult.
     */
    private var vehicleCreationTimestamp: Long = 0L

    private lateinit var paginator: BizExpensingPagingFooterScrollListener

    /**
     * Set on the first timeline emission so that only that emission starts the initial API load.
     */
    private var isTimelineInit = false

    // Historical Filter Mode
    private lateinit var adapterFilterDelegate: BizExpensingTimelinePagerAdapter
    private lateinit var filterPaginator: BizExpensingPagingFooterScrollListener
    /**
     * Holds the dialog from the last filter tap; its result comes back through onActivityResult.
     */
    private var filterDialog: TimelineFilterOldDialogFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_timeline_old,
            container,
            false
        )
        // Using the view lifecycle stops binding updates once the view is destroyed, even if the
        // fragment lives on.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.vm = viewModel
        // Registers this fragment so the view model can deliver item clicks and sync completion
        // back here.
        viewModel.setupItemSelectedListener(this)
        vehicleCreationTimestamp = requireArguments().getLong(ARG_VEHICLE_CREATE_TIME)

        binding.refreshLayout.setOnRefreshListener(this)

        setupClickListener()

        // The screen always opens in normal mode, with the filter chip and filtered list hidden.
        setFilterVisibility(false)

        return binding.root
    }

    private fun setupClickListener() {
        with(binding) {
            toolbar.btnFilter.setOnClickListener {
                // Taps while the fragment is not resumed are ignored, so no dialog transaction
                // starts then.
                if (isResumed) {
                    filterDialog =
                        TimelineFilterOldDialogFragment.newInstance(getString(R.string.vehicle_timeline_filter_options),
                            vehicleCreationTimestamp,
                            viewModel.filterStartTimestamp.get(),
                            viewModel.filterEndTimestamp.get())

                    filterDialog?.let {
                        // Request code 0 here is the case that onActivityResult handles for the
                        // chosen range.
                        it.setTargetFragment(this@TimelineHomeOldFragment, 0)
                        it.show(activity?.supportFragmentManager!!, "TAG_FILTER")
                    }
                }
            }

            // Tapping the applied-date chip leaves filter mode and reloads the normal timeline
            // with the flag set to true.
            containerFilterDate.setOnClickListener {
                setFilterVisibility(false)
                viewModel.initTimelineApiWith(true)
            }
        }
    }

    override fun executeBindings(viewModel: TimelineHomeViewModel) {
        super.executeBindings(viewModel)
        viewModel.timelineDetailsAndVehicle.observe(viewLifecycleOwner, Observer { pairResponse ->
            val timelineDetails = pairResponse.first
            val vehicle = pairResponse.second

            // The adapters need the Vehicle from an emission, so both are built on the first one;
            // checking adapterDelegate alone suffices because setupAdapters creates both together.
            if (!this::adapterDelegate.isInitialized) {
                setupAdapters(vehicle)
            }

            when {
                // Normal and first time loading
                !isTimelineInit && timelineDetails.isEmpty() -> {
                    // An empty first emission starts loading with false, a non-empty one with
                    // true; the flag is set first, so later emissions skip both branches.
                    isTimelineInit = true
                    viewModel.initTimelineApiWith(false)
                }
                // First load with timeline data already present
                !isTimelineInit && timelineDetails.isNotEmpty() -> {
                    isTimelineInit = true
                    viewModel.initTimelineApiWith(true)
                }
            }

            // Empty lists leave the spinner and the adapter as they were.
            if (timelineDetails.isNotEmpty()) {
                binding.refreshLayout.isRefreshing = false
                adapterDelegate.setItems(adapterDelegate.timelineTransformer.transform(timelineDetails))
                // Hands the paginator and current item count to the view model, which decides the
                // paging state.
                viewModel.onTimelineLoaded(paginator, adapterDelegate.itemCount)
            }
        })

        // adapterFilterDelegate is lateinit, so this stream must emit only after the first
        // timeline emission has run setupAdapters; each emission replaces the whole filtered list.
        viewModel.filteredTimelineAndVehicle.observe(viewLifecycleOwner, Observer { pairResponse ->
            val timelineDetails = pairResponse.first

            adapterFilterDelegate.setItems(adapterFilterDelegate.timelineTransformer.transform(timelineDetails))
            filterPaginator.setPagingStatus(viewModel.moreFilteredDataAvailable)
        })
    }

    private fun setupAdapters(vehicle: Vehicle) {
        // Clicks inside items open the intent from intentCreator, and do nothing when it returns
        // null.
        adapterDelegate = BizExpensingTimelinePagerAdapter(
            requireContext(),
                vehicle,
            {
                val intent = intentCreator.getIntent(vehicle, it)
                if(intent != null) startActivity(intent)
            }
        )
        with(binding) {
            recycler.adapter = adapterDelegate

            // Loads the next page with false while more data exists; otherwise it ends paging with
            // onPageComplete(false).
            paginator = object: BizExpensingPagingFooterScrollListener() {
                override fun onNextPage() {
                    if(viewModel.moreDataAvailable) viewModel.initTimelineApiWith(false)
                    else paginator.onPageComplete(false)
                }
            }
            // Ties scrolling on the normal list to paging and to the shared refresh layout.
            paginator.bind(recycler, adapterDelegate, refreshLayout)
        }

        // ********* Filter Timeline Mode **********************//
        adapterFilterDelegate = BizExpensingTimelinePagerAdapter(
            requireContext(),
                vehicle,
            {
                val intent = intentCreator.getIntent(vehicle, it)
                if(intent != null) startActivity(intent)
            }
        )

        with(binding) {
            recyclerFilter.adapter = adapterFilterDelegate

            // Same paging rule for the filtered list, but the next page comes from
            // loadFilteredTimeline with no argument.
            filterPaginator = object: BizExpensingPagingFooterScrollListener() {
                override fun onNextPage() {
                    if(viewModel.moreFilteredDataAvailable) viewModel.loadFilteredTimeline()
                    else filterPaginator.onPageComplete(false)
                }
            }
            filterPaginator.bind(recyclerFilter, adapterFilterDelegate, refreshLayout)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            0 -> {
                if(resultCode == Activity.RESULT_OK) {
                    trackEvent(Event.CAR_TIMELINE_FILTER_OPTIONS_APPLY_TAPPED)

                    // A missing intent or extra yields 0L for either end.
                    val startTimestamp = data?.getLongExtra("RESULT_START_DATE", 0L) ?: 0L
                    val endTimestamp = data?.getLongExtra("RESULT_END_DATE", 0L) ?: 0L

                    with(binding) {
                        // Show selected start end date
                        if ((containerFilterDate.visibility == View.VISIBLE) || TimeUtils.getBeginningOfDay(startTimestamp) != TimeUtils.getBeginningOfDay(vehicleCreationTimestamp) || TimeUtils.getBeginningOfDay(endTimestamp) != TimeUtils.getBeginningOfDay(viewModel.getEndTimestampToday())) {
                            if (context != null) {
                                // Years are printed only when start and end fall in different
                                // years, which passes true to both formatMonthDay calls.
                                val isSameYear = DateTime(startTimestamp).year == DateTime(endTimestamp).year
                                val date: String = getString(R.string.timeline_filter_date_format,
                                    ContentUtils.formatMonthDay(requireContext(),               startTimestamp, !isSameYear),
                                    ContentUtils.formatMonthDay(requireContext(),               endTimestamp, !isSameYear))
                                containerFilterDate.findViewById<TextView>(R.id.txt_title).text = date
                                containerFilterDate.visibility = View.VISIBLE
                            }
                        }

                        // set the filter data
                        viewModel.filterStartTimestamp.set(startTimestamp)
                        viewModel.filterEndTimestamp.set(endTimestamp)
                        // Clears the previous filtered items so they are not shown while the new
                        // range loads.
                        adapterFilterDelegate.setItems(mutableListOf())

                        // Update timeline here
                        setFilterVisibility(true)
                        // Switches to filter mode before loading, so the filtered list is visible
                        // when results arrive.
                        viewModel.loadFilteredTimeline(true)

                        // When this resource flag is true, the view returns to normal mode right
                        // after the filtered load starts.
                        if(resources.getBoolean(R.bool.timeline_show_export_trip_results)) {
                            setFilterVisibility(false)
                        }
                    }
                }

                // Runs whatever the result code, so the dialog is dismissed on cancel as well.
                dialogHelper?.dismiss(TimelineFilterDialogFragment.TAG)
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()

        // Need to load the filtered timeline data if filtering is active
        viewModel.startTimelineUpdateTask()
        // The chip container's visibility, set only by setFilterVisibility, marks filter mode, so
        // resuming in that mode reloads the filtered range.
        if(binding.containerAppliedFilters.visibility == View.VISIBLE) {
            viewModel.loadFilteredTimeline(true)
        }

    }

    override fun onPause() {
        super.onPause()
        // Paired with startTimelineUpdateTask in onResume, so updates run only while the fragment
        // is resumed.
        viewModel.stopTimelineUpdateTask()
    }

    private fun setFilterVisibility(status: Boolean) {
        with(binding) {
            // getString needs an attached fragment, so nothing changes when it is not added.
            if (isAdded) {
                containerAppliedFilters.visibility = if(status) View.VISIBLE else View.GONE
                recyclerFilter.visibility = if(status) View.VISIBLE else View.GONE
                recycler.visibility = if(status) View.GONE else View.VISIBLE
                // Pull-to-refresh reloads the normal timeline, so it is disabled while the
                // filtered list is shown.
                refreshLayout.isEnabled = !status

                toolbar.txtSubtitle.text = if(status) getString(R.string.vehicle_timeline_title_filtered) else getString(
                    R.string.vehicle_timeline_title)
            }
        }
    }

    override fun checkInternetOnResume(): Boolean {
        return true
    }

    override fun onRefresh() {
        // The spinner is cleared when non-empty timeline data arrives or onSyncCompleted is
        // called.
        viewModel.initTimelineApiWith(true)
    }

    /**
     * Interface for TimelineItemEventListener
     */
    override fun onEtFocusLost() {
        //no-op
    }

    override fun onItemClicked(item: ItemModel) {
        // Item types other than the first three are cast to TimelineItemDriverScoreModel, so any
        // other type throws ClassCastException.
        val data = when(item) {
            is TimelineListItemModel.TimelineItemMapModel -> item.timelineItem
            is TimelineListItemModel.EventItemModel -> item.timelineItem
            is TimelineListItemModel.TimelineItemEventModel -> item.timelineItem
            else -> (item as TimelineListItemModel.TimelineItemDriverScoreModel).timelineItem

        }

        // Completed trips open TripDetailsActivity by result id; other types go through
        // intentCreator with the view model's current vehicle.
        if(data.type == TimelineType.TRIP_COMPLETED) {
            startActivity(
                TripDetailsActivity.newIntent(
                    activity!!,
                    viewModel.vehicleId,
                    viewModel.vehicleName,
                    data.result!!.id!!
                )
            )
        } else {
            val intent = intentCreator.getIntent(viewModel.vehicle.value!!, data)
            if(intent != null) startActivity(intent)
        }
    }

    override fun onSyncCompleted() {
        // Stops the pull-to-refresh spinner even when no new timeline data was emitted.
        binding.refreshLayout.isRefreshing = false
    }

    companion object {
        private const val DATE_FORMAT_WITH_YEAR = 65556
        val TAG = TimelineHomeFragment::class.java.simpleName

        // params to pass in as argument
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_VEHICLE_CREATE_TIME = "ARG_VEHICLE_CREATE_TIME"
        private const val ARG_VEHICLE_NAME = "ARG_VEHICLE_NAME"
        private const val ARG_USER_EMAIL = "ARG_USER_EMAIL"

        /**
         * Bundles the four values under the keys that the viewModel initializer and onCreateView
         * read back.
         */
        fun newArgument(vehicleId: String, vehicleCreateTime: Long, vehicleName: String, userEmail: String?) =
            bundleOf(ARG_VEHICLE_ID to vehicleId, ARG_VEHICLE_CREATE_TIME to vehicleCreateTime, ARG_VEHICLE_NAME to vehicleName, ARG_USER_EMAIL to userEmail)

        /**
         * Creates the fragment with its arguments already set, as the lazy viewModel needs.
         */
        fun newInstance(vehicleId: String, vehicleCreateTime: Long, vehicleName: String, userEmail: String?) =
            TimelineHomeOldFragment().apply {
                arguments = newArgument(vehicleId, vehicleCreateTime, vehicleName, userEmail)
            }
    }
}
