/*
 * Shows one vehicle's timeline as a paged list with swipe-to-refresh, a date-range filter dialog
 * and an optional overlay that covers the list until dismissed. The arguments written by
 * newInstance feed a view model taken from a shared Koin scope. executeBindings observes the view
 * model's paired timeline-and-vehicle stream. The first emission for a view builds the adapter and
 * scroll paginator, and later emissions decide which load to request and push transformed items
 * into the adapter. The periodic update task runs only between onResume and onPause.
 */
package io.moj.motion.timeline.view.fragment

import android.os.Bundle
import android.text.format.DateUtils.FORMAT_ABBREV_MONTH
import android.text.format.DateUtils.FORMAT_SHOW_DATE
import android.text.format.DateUtils.FORMAT_SHOW_YEAR
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.module.utility.android.extension.hideKeyboard
import io.moj.motion.base.core.BaseMVVMFragment
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.ToolbarUtils
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.cache.timeline.TimelineType
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.FragmentTimelineNewBinding
import io.moj.motion.timeline.di.TIMELINE_QUALIFIER
import io.moj.motion.timeline.util.TimelineIntentCreator
import io.moj.motion.timeline.view.BizExpensingPagingFooterScrollListener
import io.moj.motion.timeline.view.activities.TripDetailsActivity
import io.moj.motion.timeline.view.adapterdelegate.BizExpensingTimelinePagerAdapter
import io.moj.motion.timeline.view.adapterdelegate.TimelineListItemModel
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel
import io.moj.motion.util.providers.HomeActivityContract
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class TimelineHomeFragment : BaseMVVMFragment<TimelineHomeViewModel>(), SwipeRefreshLayout.OnRefreshListener,
    TimelineItemEventListener {
    private val intentCreator: TimelineIntentCreator by inject()
    private lateinit var binding: FragmentTimelineNewBinding
    /**
     * Midnight of the vehicle's creation day, in millis. It is set in onCreateView from the
     * arguments and handed to the filter dialog as its lower date bound. It stays 0 if the
     * fragment has no arguments.
     */
    private var vehicleCreationTimestamp: Long = 0
    /**
     * Makes sure the first load is chosen only once per fragment instance. Because it is not reset
     * when the view is recreated, a new view skips that choice.
     */
    private var isTimelineInit = false
    private var filterDialog: TimelineFilterDialogFragment? = null

    // The view model lives in the shared "filter" scope and is built from the fragment arguments,
    // with the vehicle creation time truncated to the start of its day.
    override val viewModel by lazy {
        getKoin().getOrCreateScope(
            "filter",
            TIMELINE_QUALIFIER
        ).get<TimelineHomeViewModel> {
            // Joda reads the millis in the device's default time zone, so 15:30 local time becomes
            // 00:00 local time on the same date.
            val vehicleCreateDateTime = DateTime(requireArguments().getLong(ARG_VEHICLE_CREATE_TIME)).withTime(
                0,
                0,
                0,
                0
            ).millis
            parametersOf(
                requireArguments().getString(ARG_VEHICLE_ID),
                vehicleCreateDateTime,
                requireArguments().getString(ARG_VEHICLE_NAME),
                requireArguments().getString(ARG_USER_EMAIL)
            )
        }
    }
    /**
     * Falls back to an empty string when no asset is stored. An empty value never matches a
     * non-empty vehicleId, so the observer keeps taking its early-return path.
     */
    private val currentSelectedVehicle get() = Preference.SELECTED_ASSET.getValue(requireContext()) ?: ""
    private lateinit var paginator: BizExpensingPagingFooterScrollListener
    private lateinit var adapterDelegate: BizExpensingTimelinePagerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_timeline_new,
                container,
                false
            )
        binding.lifecycleOwner = viewLifecycleOwner
        binding.vm = viewModel
        binding.refreshLayout.setOnRefreshListener(this)

        // Repeats the truncation done for the view model, so the filter dialog's lower bound is
        // the same day the view model was built with.
        arguments?.let { args ->
            vehicleCreationTimestamp = DateTime(args.getLong(ARG_VEHICLE_CREATE_TIME)).withTime(0, 0, 0, 0).millis
            if (args.getBoolean(ARG_SHOW_OVERLAY)) {
                binding.llOverlay.visibility = View.VISIBLE
            }
        }

        setupClickListener()
        return binding.root
    }

    override fun onRefresh() {
        // Called by swipe-to-refresh, and passes the same true flag that the observer uses when
        // items already exist.
        viewModel.initTimelineApiWith(true)
    }

    override fun onItemClicked(item: ItemModel) {
        // Pulls the TimelineItem out of each known list model. Any ItemModel that is not one of
        // the four types fails the cast in the else branch with a ClassCastException.
        val timelineItem: TimelineItem = when (item) {
            is TimelineListItemModel.TimelineItemMapModel -> {
                item.timelineItem
            }

            is TimelineListItemModel.EventItemModel -> {
                item.timelineItem
            }

            is TimelineListItemModel.TimelineItemEventModel -> {
                item.timelineItem
            }

            else -> {
                (item as TimelineListItemModel.TimelineItemDriverScoreModel).timelineItem
            }
        }

        // Completed trips open trip details by result id, and the double !! throws if the result
        // or its id is null. Every other type depends on intentCreator, and a null intent means
        // the click does nothing.
        if (timelineItem.type === TimelineType.TRIP_COMPLETED) {
            val ctx = activity!!
            val vId = viewModel.vehicleId
            val vName = viewModel.vehicleName
            val id = timelineItem.result!!.id!!
            startActivity(TripDetailsActivity.newIntent(ctx, vId, vName, id))
        } else {
            val intent = intentCreator.getIntent(
                viewModel.vehicle.value!!,
                timelineItem
            )
            intent?.let { startActivity(it) }
        }
    }

    override fun onSyncCompleted() {
        // The listener reports that the sync is done, so the refresh spinner is cleared here as
        // well as when items arrive.
        binding.refreshLayout.isRefreshing = false
    }

    override fun onEtFocusLost() {
        activity?.let { it.hideKeyboard() }
    }

    override fun onResume() {
        super.onResume()
        // Paired with stopTimelineUpdateTask in onPause, so updates are scheduled only while the
        // fragment is resumed.
        viewModel.startTimelineUpdateTask()
    }

    override fun onPause() {
        super.onPause()
        viewModel.stopTimelineUpdateTask()
    }

    companion object {
        val TAG: String = TimelineHomeFragment::class.java.simpleName

        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_VEHICLE_CREATE_TIME = "ARG_VEHICLE_CREATE_TIME"
        private const val ARG_VEHICLE_NAME = "ARG_VEHICLE_NAME"
        private const val ARG_SHOW_OVERLAY = "ARG_SHOW_OVERLAY"
        private const val ARG_USER_EMAIL = "ARG_USER_EMAIL"
        /**
         * Combines DateUtils flags for an abbreviated month, the day and the year.
         */
        private const val DATE_FORMAT_WITH_YEAR = FORMAT_ABBREV_MONTH or FORMAT_SHOW_DATE or FORMAT_SHOW_YEAR

        /**
         * The creation time is stored raw and truncated to midnight only when it is read.
         * userEmail may be null.
         */
        fun newArgument(
            vehicleId: String, vehicleCreateTime: Long,
            vehicleName: String, userEmail: String?,
            showOverlay: Boolean
        ) = bundleOf(
            ARG_VEHICLE_ID to vehicleId,
            ARG_VEHICLE_CREATE_TIME to vehicleCreateTime,
            ARG_VEHICLE_NAME to vehicleName,
            ARG_USER_EMAIL to userEmail,
            ARG_SHOW_OVERLAY to showOverlay
        )

        /**
         * showOverlay defaults to false, so the overlay stays hidden unless a caller asks for it.
         */
        fun newInstance(
            vehicleId: String, vehicleCreateTime: Long, vehicleName: String, userEmail: String?,
            showOverlay: Boolean = false
        ) =
            TimelineHomeFragment().apply {
                arguments = newArgument(vehicleId, vehicleCreateTime, vehicleName, userEmail, showOverlay)
            }
    }

    override fun checkInternetOnResume() = true

    private fun setupClickListener() {
        // Hides the overlay and, only when the host activity implements HomeActivityContract,
        // brings the bottom navigation back.
        binding.btnGotIt.setOnClickListener {
            binding.llOverlay.visibility = View.GONE
            (requireActivity() as? HomeActivityContract)?.showBottomNavigation(true)
        }

        binding.highToolbar.btnFilter.setOnClickListener {
            // The dialog is shown only while the fragment is resumed. It gets the view model's
            // current start and end timestamps, so it opens on the active range.
            if (isResumed) {
                filterDialog =
                    TimelineFilterDialogFragment.newInstance(
                        viewModel.vehicleId,
                        getString(R.string.vehicle_timeline_filter_options),
                        vehicleCreationTimestamp,
                        viewModel.startTimestamp.get(),
                        viewModel.endTimestamp.get()
                    )
                // Shown on the activity's fragment manager with an empty tag. The !! throws if the
                // fragment is detached.
                filterDialog?.show(activity?.supportFragmentManager!!, "")
            }
        }
    }

    override fun executeBindings(viewModel: TimelineHomeViewModel) {
        super.executeBindings(viewModel)

        viewModel.timelineDetailsAndVehicle.observe(viewLifecycleOwner) {
            val (transactionDetails, vehicle) = it

            // The adapter needs the vehicle, so it is built on the first emission for each view
            // and reused after that.
            if (!this::adapterDelegate.isInitialized || binding.recycler.adapter == null) {
                setupAdapters(vehicle)
            }

            // While the stored selected asset differs from this fragment's vehicle, each emission
            // only requests a load with false and renders nothing.
            if (currentSelectedVehicle != viewModel.vehicleId) {
                viewModel.initTimelineApiWith(false)
                return@observe
            }

            // The view model can block rendering of an emission without the observer being
            // removed.
            if (!viewModel.shouldUpdateAdapter) return@observe

            // The first qualifying emission picks the initial load. An empty list requests
            // initTimelineApiWith(false), and a list with items, such as 12 cached entries,
            // requests initTimelineApiWith(true).
            if (!isTimelineInit && transactionDetails.isEmpty()) {
                isTimelineInit = true
                viewModel.initTimelineApiWith(false)
            } else if (!isTimelineInit && transactionDetails.isNotEmpty()) {
                isTimelineInit = true
                viewModel.initTimelineApiWith(true)
            }
            // Empty emissions leave the adapter and spinner untouched. Non-empty ones replace the
            // items and report the new item count to the view model together with the paginator.
            if (transactionDetails.isNotEmpty()) {
                binding.refreshLayout.isRefreshing = false
                adapterDelegate.setItems(adapterDelegate.timelineTransformer.transform(transactionDetails))
                viewModel.onTimelineLoaded(paginator, adapterDelegate.itemCount)
            }
        }

        viewModel.showError.observe(viewLifecycleOwner) {
            if (it) {
                dialogHelper!!.showNoInternetAvailableSnackbar()
                // The flag is reset after showing, so a new observer on a recreated view does not
                // show the snackbar again.
                viewModel.showError.value = false
            }
        }
    }

    private fun setupAdapters(vehicle: Vehicle) {
        adapterDelegate =
            BizExpensingTimelinePagerAdapter(requireContext(), vehicle) {
                val intent = intentCreator.getIntent(vehicle, it)
                intent?.let { intentCreator -> startActivity(intentCreator) }
            }

        binding.recycler.adapter = adapterDelegate

        ToolbarUtils.turnOnToolbarTextViewAutoScrolling(binding.highToolbar.txtTitle)
        // When the list reaches the paging footer, another page is loaded if the view model
        // reports more data. Otherwise the footer is told paging is complete. The paginator must
        // be assigned before bind, because onNextPage refers to the lateinit field.
        paginator =
            object : BizExpensingPagingFooterScrollListener() {
                override fun onNextPage() =
                    if (viewModel.moreDataAvailable) {
                        viewModel.initTimelineApiWith(false)
                    } else {
                        paginator.onPageComplete(false)
                    }
            }
        // Hands this fragment to the view model as the TimelineItemEventListener that receives
        // item clicks, sync completion and focus loss.
        viewModel.setupItemSelectedListener(this)
        paginator.bind(binding.recycler, adapterDelegate, binding.refreshLayout)
    }
}
