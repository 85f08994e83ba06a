/*
 * The fragment's inputs come from its arguments and are read lazily on first use. onCreateView
 * builds the presenter that owns the form, and the vehicle loader started in onActivityCreated
 * fills that form in. The confirm button and the network-error retry both go through syncData. It
 * asks the presenter for the updated schedule, saves it off the main thread, and closes the
 * activity on success.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.confirmation

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.interactor.vehicles.ServiceScheduleInteractor
import io.moj.mobile.android.motion.data.loader.VehicleLoaderCallbacks
import io.moj.mobile.android.motion.ui.shared.BottomViewPresenter
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.ServiceItem
import io.moj.motion.base.util.UnitConversionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get
import java.util.Calendar

/**
 * Confirms that the services of a schedule interval were done: the user checks the odometer
 * reading (pre-filled from the vehicle) and the service date (today by default), then the
 * services are saved as completed and the screen closes.
 *
 * Started through ServiceScheduleActionActivity.newConfirmationIntent, whose arguments it reads.
 */
class ServiceScheduleConfirmationFragment : BaseFragment(), VehicleLoaderCallbacks.Listener,
    BottomViewPresenter.OnRightButtonClickListener {

    /**
     * A missing distance reads as 0 and missing strings as empty, because Bundle.getInt defaults
     * to 0 and orEmpty replaces null.
     */
    private val serviceDistance: Int by lazy { requireArguments().getInt(ARG_SERVICE_DISTANCE) }
    private val distanceUnit: String by lazy { requireArguments().getString(ARG_SERVICE_DISTANCE_UNIT).orEmpty() }
    private val vehicleId: String by lazy { requireArguments().getString(ARG_VEHICLE_ID).orEmpty() }
    /**
     * May be null; it is passed to the presenter unchanged.
     */
    private val serviceItems: ArrayList<ServiceItem>? by lazy {
        requireArguments().getParcelableArrayList<ServiceItem>(ARG_SERVICE_ITEMS)
    }

    /**
     * Set in onCreateView; the loader callback, the save and the date picker all use it, so they
     * must not run before the view exists.
     */
    private lateinit var presenter: ServiceScheduleConfirmationPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_service_schedule_confirmation, container, false)
        activity?.setTitle(R.string.service_schedule_confirmation_title)
        // This fragment is the button's listener, so a tap lands in onRightButtonClicked.
        val bottomViewPresenter = BottomViewPresenter.Builder(root.findViewById(R.id.container_bottom_view))
            .withRightButton(R.string.service_schedule_confirm, false, this)
            .build()
        presenter = ServiceScheduleConfirmationPresenter(root, get<UnitConversionManager>(), bottomViewPresenter)
        root.findViewById<View>(R.id.input_service_date).setOnClickListener { showDatePicker() }
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initLoader reuses a loader already registered under LOADER_ID_VEHICLE instead of
        // starting a second one.
        LoaderManager.getInstance(this).initLoader(
            LOADER_ID_VEHICLE,
            VehicleLoaderCallbacks.newArguments(vehicleId),
            VehicleLoaderCallbacks.newInstance(requireContext(), this)
        )
    }

    /**
     * A null vehicle is ignored, leaving the form as it was.
     */
    override fun onVehicleLoaded(vehicle: Vehicle?) {
        vehicle?.let { presenter.updateVehicle(it) }
    }

    override fun onRightButtonClicked() {
        syncData(REQUEST_CODE_COMPLETE_SERVICES)
    }

    /**
     * Reached from the confirm button and from the network-error retry, which hands back
     * REQUEST_CODE_COMPLETE_SERVICES; any other code is ignored.
     */
    override fun syncData(requestCode: Int) {
        if (requestCode != REQUEST_CODE_COMPLETE_SERVICES) {
            return
        }
        val updatedSchedule = presenter.getUpdatedSchedule(serviceDistance, distanceUnit, serviceItems, STATE_COMPLETED)
        val interactor = get<ServiceScheduleInteractor>()
        // Launched in the view's lifecycle scope, so the coroutine is cancelled if the view is
        // destroyed while the save is running.
        viewLifecycleOwner.lifecycleScope.launch {
            dialogHelper?.showProgress(R.string.saving)
            // The request runs on the IO dispatcher and the result is handled back on the main
            // thread; an error keeps the screen open with a network error that can be retried.
            when (withContext(Dispatchers.IO) { interactor.updateServiceSchedule(vehicleId, updatedSchedule) }) {
                is BaseResult.Success -> {
                    dialogHelper?.dismissProgress()
                    activity?.finish()
                }
                is BaseResult.Error -> dialogHelper?.showNetworkError(true, REQUEST_CODE_COMPLETE_SERVICES)
            }
        }
    }

    private fun showDatePicker() {
        val today = Calendar.getInstance()
        // The picker opens on today. The picked day is set on a fresh Calendar, which keeps the
        // current time of day, so picking 3 March at 14:05 stores 3 March 14:05 local time.
        DatePickerDialog(
            requireContext(),
            { _, year, month, dayOfMonth ->
                presenter.displayServiceDate(Calendar.getInstance().apply { set(year, month, dayOfMonth) }.timeInMillis)
            },
            today.get(Calendar.YEAR),
            today.get(Calendar.MONTH),
            today.get(Calendar.DAY_OF_MONTH)
        ).apply {
            // A service cannot be done in the future.
            datePicker.maxDate = today.timeInMillis
        }.show()
    }

    companion object {
        private const val ARG_SERVICE_DISTANCE = "ARG_SERVICE_DISTANCE"
        private const val ARG_SERVICE_DISTANCE_UNIT = "ARG_SERVICE_DISTANCE_UNIT"
        private const val ARG_VEHICLE_ID = "VEHICLE_ID"
        private const val ARG_SERVICE_ITEMS = "ARG_SERVICE_ITEMS"

        private const val LOADER_ID_VEHICLE = 1
        private const val REQUEST_CODE_COMPLETE_SERVICES = 2

        /**
         * The state the confirmed services are saved with.
         */
        private const val STATE_COMPLETED = "Completed"
    }
}
