/*
 * Shows one vehicle's service schedule: the current scheduled service (upcoming or past due), the
 * most recent completed service, and a button that opens a web search for repair shops.
 * newArguments packs the vehicle id, titles and notification flag. onCreate starts the view model
 * load, and onCreateView binds the views. onActivityCreated calls setupToolbar, which sets
 * vehicleName. The LiveData observers in executeBindings and the description helpers read
 * vehicleName, so they depend on setupToolbar having run first.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule

import android.content.res.ColorStateList
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.startIntentForMapActivity
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.extension.string
import io.moj.motion.base.core.BaseMVVMFragment
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.base.util.setTitleAndSubtitleForAccessibility
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

/**
 * This Fragment is used to show the tailored Smart Service Schedule entry point screen for a particular vehicle
 *
 */
class SmartServiceScheduleFragment : BaseMVVMFragment<SmartServiceScheduleViewModel>() {

    /**
     * viewModel : A lazy reference to the SmartServiceScheduleViewModel that will be injected using Koin
     */
    override val viewModel : SmartServiceScheduleViewModel by viewModel()

    //VehicleId lazy loading
    private val vehicleId by lazy {
        // Reads the id stored by newArguments; the cast to non-null String needs this argument to
        // be present.
        arguments?.getSerializable(ARG_VEHICLE_ID) as String
    }

    /**
     * These three views are assigned in initView; vehicleName is assigned in setupToolbar, with
     * the unnamed-vehicle string as its fallback.
     */
    private lateinit var currentScheduledService: ServiceScheduleComponent
    private lateinit var mostRecentService:  ServiceScheduleComponent
    private lateinit var maintenanceImage: ImageView
    private lateinit var vehicleName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments or no flag, this is treated as the normal, non-notification flow.
        val isNotificationFlow = arguments?.getBoolean(EXTRA_IS_NOTIFICATION, false) ?: false
        // Loading starts before any view exists; the observers registered in executeBindings
        // render what the model publishes.
        viewModel.loadData(vehicleId, getString(R.string.loading), isNotificationFlow)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_smart_service_schedule, container, false)

        initView(view)
        return view
    }

    private fun initView(view: View) {
        currentScheduledService = view.findViewById(R.id.current_scheduled_service_status_component)
        mostRecentService = view.findViewById(R.id.most_recent_service_component)
        maintenanceImage = view.findViewById(R.id.maintenance_icon)

        view.findViewById<Button>(R.id.btn_search_mechanic).setOnClickListener {
            var url = view.context.getString(R.string.google_search_url)
            // The query is trimmed and each space becomes '+', so "a b" turns into "a+b", appended
            // to the base search URL.
            url += view.context.getString(R.string.service_query_to_search_repair).trim().replace(" ", "+")
            val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            view.context.startIntentForMapActivity(mapIntent, TAG)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without arguments, setupToolbar never runs and vehicleName stays unassigned.
        arguments?.let {
            setupToolbar(it.string(ARG_ASSET_TITLE), it.string(ARG_SCREEN_TITLE))
        }
    }

    override fun executeBindings(model: SmartServiceScheduleViewModel) {
        super.executeBindings(model)

        model.vehicle.observe(this, Observer {
            // Only a toolbar that fell back to the unnamed placeholder is replaced by the model's
            // vehicle name. After that, vehicleName holds the normalized name, so later emissions
            // leave it alone unless normalization returns the placeholder again.
            if (vehicleName == getString(R.string.unnamed_vehicle)) {
                setupToolbar(VehicleUtils.normalizeVehicleName(requireContext(), it), arguments.string(ARG_SCREEN_TITLE))
            }
        })

        // This observer and the mostRecentScheduledService observer both set mostRecentService
        // visibility, so the last emission decides.
        model.hasRecentService.observe(this, Observer {
            mostRecentService.visibility = if (it) View.VISIBLE else View.GONE
        })

        model.currentScheduledService.observe(this, Observer {
            when (it) {
                is SmartScheduledServiceState.UpcomingState -> {
                    updateUpcomingServiceComponent(it)
                    currentScheduledService.visibility = View.VISIBLE
                }
                is SmartScheduledServiceState.PastDueState -> {
                    updatePastDueServiceComponent(it)
                    currentScheduledService.visibility = View.VISIBLE
                }
                else -> {
                    // Any state other than upcoming or past due hides the current-service card.
                    Log.i(TAG, "Unknown current scheduled service state: ${it.state}")
                    currentScheduledService.visibility = View.GONE
                }
            }
        })

        model.mostRecentScheduledService.observe(this, Observer {
            when (it) {
                is SmartScheduledServiceState.CompletedState -> {
                    updateMostRecentServiceComponent(it)
                    mostRecentService.visibility = View.VISIBLE
                }
                else -> {
                    // Any state other than completed hides the most-recent card.
                    Log.i(TAG, "Unknown current scheduled service state: ${it.state}")
                    mostRecentService.visibility = View.GONE
                }
            }
        })
    }

    private fun updateMostRecentServiceComponent(mostRecentScheduledState: SmartScheduledServiceState.CompletedState) {
        // The description combines the formatted completion date and the distance. For example,
        // distance 1200 with a unit string "Miles" gives "1200 miles".
        mostRecentService.updateComponent(
            title = getString(R.string.service_schedule_component_most_recent_service_title),
            description = getString(R.string.service_schedule_component_most_recent_service_description,
                ContentUtils.formatDetailDate(requireContext(), mostRecentScheduledState.date),
                "${mostRecentScheduledState.distance} ${getString(mostRecentScheduledState.unitName).toLowerCase(Locale.getDefault())}"))
    }

    private fun updatePastDueServiceComponent(pastDueState: SmartScheduledServiceState.PastDueState) {
        currentScheduledService.updateComponent(
            title = getString(R.string.service_schedule_component_past_due_service_title),
            description = getString(R.string.service_schedule_component_past_due_service_description,
                getVehicleNameForDescription(),
                "${pastDueState.distance} ${getString(pastDueState.unitName).toLowerCase(Locale.getDefault())}"))

        // The maintenance icon is tinted with the state's status color, so it reflects whether the
        // service is past due or upcoming.
        addTintToImage(pastDueState.statusColorAttrId)
    }

    private fun updateUpcomingServiceComponent(upcomingState: SmartScheduledServiceState.UpcomingState) {
        currentScheduledService.updateComponent(
            title = getString(R.string.service_schedule_component_upcoming_service_title),
            description = getString(R.string.service_schedule_component_upcoming_service_description,
                getVehicleNameForDescription(),
                "${upcomingState.distance} ${getString(upcomingState.unitName).toLowerCase(Locale.getDefault())}"))

        addTintToImage(upcomingState.statusColorAttrId)
    }

    private fun getVehicleNameForDescription() : String {
        // When the name is the unnamed placeholder, the generic vehicle word is used, lowercased,
        // so it reads as part of the sentence.
        return if (vehicleName == getString(R.string.unnamed_vehicle)) {
            getString(R.string.glovebox_vehicle).toLowerCase(Locale.getDefault())
        } else {
            vehicleName
        }
    }

    private fun addTintToImage(statusColorAttrId: Int) {
        // The color attribute is resolved against the current theme and applied as a single-color
        // tint for every view state.
        ImageViewCompat.setImageTintList(maintenanceImage, ColorStateList.valueOf(requireContext().resolveColorAttr(statusColorAttrId)))
    }

    private fun setupToolbar(title: String, subTitle: String) {
        // An empty title becomes the unnamed-vehicle string. The vehicle observer and
        // getVehicleNameForDescription compare against that exact string.
        this.vehicleName = title.ifEmpty {
            getString(R.string.unnamed_vehicle)
        }

        // An empty subtitle falls back to the generic service schedule title.
        val screenTitle = subTitle.ifEmpty {
            getString(R.string.service_schedule)
        }

        // vehicleName is stored in every case, but the title and subtitle are only shown when the
        // host is an AuthenticatedActivity.
        if (activity is AuthenticatedActivity) {
            setTitleAndSubtitleForAccessibility(vehicleName, screenTitle)
        }
    }

    companion object {

        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_SCREEN_TITLE = "ARG_SCREEN_TITLE"
        private const val ARG_ASSET_TITLE = "ARG_ASSET_TITLE"
        private const val EXTRA_IS_NOTIFICATION = "EXTRA_IS_NOTIFICATION"

        /**
         * Creates an instance of a SmartServiceScheduleFragment
         */
        fun newInstance(vehicleId: String,
                        screenTitle: String?,
                        vehicleName: String?,
                        isNotification: Boolean) = SmartServiceScheduleFragment().apply {
            arguments = newArguments(vehicleId, screenTitle, vehicleName, isNotification)
        }

        /**
         * The keys here must match those read by the vehicleId delegate, onCreate and
         * onActivityCreated. vehicleName is stored under the asset title key.
         */
        fun newArguments(vehicleId: String,
                         screenTitle: String?,
                         vehicleName: String?,
                         isNotification: Boolean): Bundle =
            bundleOf(
                ARG_VEHICLE_ID to vehicleId,
                ARG_SCREEN_TITLE to screenTitle,
                ARG_ASSET_TITLE to vehicleName,
                EXTRA_IS_NOTIFICATION to isNotification
            )

        // for logging
        private val TAG = SmartServiceScheduleFragment::class.java.simpleName
    }
}
