/*
 * Shows a vehicle image with four tappable tire areas and four tire status components, and turns
 * status changes from a shared view model into toasts or failure dialogs. onCreate reads the
 * vehicle id, settles the navigation listener and asks the view model to load scan history for all
 * tires. onViewCreated then wires the click areas and status components. executeBindings observes
 * the four status LiveData streams, and onDestroyView detaches them again. Tapping a tire area
 * calls takeTirePhoto for that location, while tapping a status icon opens history when
 * isTireHistoryAvailable allows it. Stored preferences gate a first-time warning dialog and a
 * first-completed-scan screen.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.tires

import android.app.AlertDialog
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import io.moj.mobile.android.motion.R
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.setTitleAndSubtitleForAccessibility
import io.moj.motion.ui.features.vehicles.tires.TireLocation
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Acts as the click listener for all four status components, so one callback serves every tire and
 * receives the location as its argument.
 */
class TireScanFragment :
    BaseTireScanFragment(),
    TireScanStatusComponent.OnTireStatusClickedListener {

    private lateinit var carCustomImageView: ClickableAreaImageView
    private lateinit var navigationListener: TireScanNavigationListener
    private lateinit var lfTireStatusComponent: TireScanStatusComponent
    private lateinit var rfTireStatusComponent: TireScanStatusComponent
    private lateinit var lrTireStatusComponent: TireScanStatusComponent
    private lateinit var rrTireStatusComponent: TireScanStatusComponent

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so other fragments in that
     * activity see the same TireScanVM and its loaded history.
     */
    override val viewModel: TireScanVM by sharedViewModel()

    override lateinit var vehicleId: String
    override var selectedTire: TireLocation = TireLocation.LEFT_FRONT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if no bundle was set; a bundle without the key yields an empty
        // id rather than null.
        vehicleId = requireArguments().getString(ARG_VEHICLE_ID).orEmpty()
        // A screen the system recreated was not made through newInstance: its host is the listener.
        if (!::navigationListener.isInitialized) navigationListener = requireActivity() as TireScanNavigationListener
        // Runs on every creation, recreation included, so the history is requested again each
        // time.
        viewModel.loadScanHistoryForAllTires(vehicleId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setTitleAndSubtitleForAccessibility(this, getString(R.string.tire_scan_service_descriptions_subtitle), "", true)
        return inflater.inflate(R.layout.fragment_tire_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        carCustomImageView = view.findViewById(R.id.image_vehicle_with_tires)
        initCustomCarImage()
        initTireStatusComponents()
        // Defaults to true, so a preference that was never written counts as the first visit;
        // showWarningDialog writes false.
        if (Preference.TIRE_SCAN_IS_FIRST_TIME_OPENED.getBooleanValue(requireContext(), true)) {
            showWarningDialog()
        }
    }

    /**
     * Each click area is a TIRE_WIDTH by TIRE_HEIGHT rectangle from its top-left point. For
     * example, the left front point (20, 7) gives Rect(20, 7, 40, 47) and the right rear point
     * (70, 70) gives Rect(70, 70, 90, 110). The units are those ClickableAreaImageView uses.
     */
    private fun initCustomCarImage() {
        val leftFrontTireImageTopLeftPoint = Point(20, 7)
        val leftRearTire = Point(20, 70)
        val rightFrontTire = Point(70, 7)
        val rightRearTire = Point(70, 70)
        val leftFrontInnerTireClickArea = Rect(
            leftFrontTireImageTopLeftPoint.x,
            leftFrontTireImageTopLeftPoint.y,
            leftFrontTireImageTopLeftPoint.x + TIRE_WIDTH,
            leftFrontTireImageTopLeftPoint.y + TIRE_HEIGHT
        )
        val leftRearInnerTireClickArea = Rect(
            leftRearTire.x,
            leftRearTire.y,
            leftRearTire.x + TIRE_WIDTH,
            leftRearTire.y + TIRE_HEIGHT
        )
        val rightFrontTireClickArea = Rect(
            rightFrontTire.x,
            rightFrontTire.y,
            rightFrontTire.x + TIRE_WIDTH,
            rightFrontTire.y + TIRE_HEIGHT
        )
        val rightRearInnerTireClickArea = Rect(
            rightRearTire.x,
            rightRearTire.y,
            rightRearTire.x + TIRE_WIDTH,
            rightRearTire.y + TIRE_HEIGHT
        )

        carCustomImageView.addAreaEffect(
            leftFrontInnerTireClickArea,
            tireClickRunnable(TireLocation.LEFT_FRONT)
        )
        carCustomImageView.addAreaEffect(
            rightFrontTireClickArea,
            tireClickRunnable(TireLocation.RIGHT_FRONT)
        )
        // The rear areas map to the inner rear locations. These are the same locations the rear
        // status observers report on.
        carCustomImageView.addAreaEffect(
            leftRearInnerTireClickArea,
            tireClickRunnable(TireLocation.LEFT_REAR_INNER)
        )
        carCustomImageView.addAreaEffect(
            rightRearInnerTireClickArea,
            tireClickRunnable(TireLocation.RIGHT_REAR_INNER)
        )
    }

    private fun initTireStatusComponents() {
        // Runs from onViewCreated, where view is already set. If view were null, the four
        // component fields would stay uninitialized and the observers would throw on first use.
        view?.apply {
            lfTireStatusComponent = findViewById(R.id.lfTireStatus)
            // Inside apply, this is the View, so the qualified this is needed to pass the fragment
            // as listener.
            lfTireStatusComponent.setOnStatusIconClickedListener(this@TireScanFragment)
            rfTireStatusComponent = findViewById(R.id.rfTireStatus)
            rfTireStatusComponent.setOnStatusIconClickedListener(this@TireScanFragment)
            lrTireStatusComponent = findViewById(R.id.lrTireStatus)
            lrTireStatusComponent.setOnStatusIconClickedListener(this@TireScanFragment)
            rrTireStatusComponent = findViewById(R.id.rrTireStatus)
            rrTireStatusComponent.setOnStatusIconClickedListener(this@TireScanFragment)
        }
    }

    private fun tireClickRunnable(tireLocation: TireLocation): Runnable {
        return Runnable { takeTirePhoto(tireLocation) }
    }

    private fun showWarningDialog() {
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.tire_take_note))
            .setMessage(getString(R.string.take_note_description))
            .setPositiveButton(R.string.ok, null)
            .show()
        // The flag is cleared as soon as the dialog is shown, not when it is dismissed, so leaving
        // the screen with it open still counts as seen.
        Preference.TIRE_SCAN_IS_FIRST_TIME_OPENED.setValue(requireContext(), false)
    }

    override fun onTireStatusClicked(tireLocation: TireLocation) {
        if (isTireHistoryAvailable(tireLocation)) {
            navigationListener.navigateToScanHistoryScreen(1, tireLocation)
        }
    }

    /**
     * Returns true when the history is null or non-empty, and false only for an empty list. So a
     * tire with an empty list ignores icon taps, while a null result still navigates.
     */
    private fun isTireHistoryAvailable(tireLocation: TireLocation): Boolean {
        val tireScanHistory = viewModel.getTireScanHistory(tireLocation)
        return tireScanHistory == null || tireScanHistory.isNotEmpty()
    }

    override fun executeBindings(viewModel: TireScanVM) {
        super.executeBindings(viewModel)
        // The owner is the fragment, not its view, so these observers outlive the view.
        // removeObservers in onDestroyView keeps a recreated view from adding a second observer
        // per stream.
        viewModel.lfTireStatus.observe(this, Observer {
            lfTireStatusComponent.setTireStatus(it)
            showMessageAboutNewStatus(it, TireLocation.LEFT_FRONT)
        })
        viewModel.lrTireStatus.observe(this, Observer {
            lrTireStatusComponent.setTireStatus(it)
            showMessageAboutNewStatus(it, TireLocation.LEFT_REAR_INNER)
        })
        viewModel.rfTireStatus.observe(this, Observer {
            rfTireStatusComponent.setTireStatus(it)
            showMessageAboutNewStatus(it, TireLocation.RIGHT_FRONT)
        })
        viewModel.rrTireStatus.observe(this, Observer {
            rrTireStatusComponent.setTireStatus(it)
            showMessageAboutNewStatus(it, TireLocation.RIGHT_REAR_INNER)
        })
    }

    /**
     * Only completed and low-health statuses produce a toast, and only the two failure statuses
     * produce a failure dialog. Every other status, or a disabled alert flag, shows nothing.
     */
    private fun showMessageAboutNewStatus(tireIconStatus: TireIconStatus, tireLocation: TireLocation) {
        if (viewModel.isStatusChangedAlertEnabled) {
            when (tireIconStatus) {
                TireIconStatus.COMPLETED -> {
                    val message = getString(R.string.tire_scan_completed)
                    showInfoToast(message)
                }
                TireIconStatus.LOW_HEALTH_MEDIUM, TireIconStatus.LOW_HEALTH_CRITICAL -> {
                    val message = getString(R.string.low_tire_health)
                    showInfoToast(message)
                }
                TireIconStatus.FAILED_SYSTEM -> {
                    val message = getString(R.string.scan_issue)
                    showScanFailedDialog(message, tireLocation)
                }
                TireIconStatus.FAILED_NO_TIRE -> {
                    val message = getString(R.string.tire_not_found)
                    showScanFailedDialog(message, tireLocation)
                }
                else -> {
                }
            }
        }
    }

    private fun showInfoToast(message: String) {
        val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
        // The preference defaults to true and is not cleared here. While it stays true, each info
        // toast disables touches on the car image and opens FirstScanCompletedActivity once the
        // toast hides.
        if (Preference.SHOW_FIRST_TIRE_SCAN_COMPLETED_SCREEN.getBooleanValue(requireContext(), true)) {
            carCustomImageView.setTouchEventDisabled(true)
            toast.addCallback(object : Toast.Callback() {
                override fun onToastHidden() {
                    super.onToastHidden()
                    // context is read again because the fragment may have been detached by the
                    // time the toast hides.
                    context?.let { startActivity(FirstScanCompletedActivity.newIntent(it)) }
                }
            })
        }
        toast.show()
    }

    override fun onResume() {
        super.onResume()
        // Undoes the touch block set in showInfoToast when the user comes back from the first-scan
        // screen.
        carCustomImageView.setTouchEventDisabled(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        removeObservers()
    }

    private fun removeObservers() {
        viewModel.lfTireStatus.removeObservers(this)
        viewModel.lrTireStatus.removeObservers(this)
        viewModel.rfTireStatus.removeObservers(this)
        viewModel.rrTireStatus.removeObservers(this)
    }

    companion object {
        /**
         * Size of each tire click area, used for all four rectangles in initCustomCarImage.
         */
        private const val TIRE_WIDTH = 20
        private const val TIRE_HEIGHT = 40
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"

        /**
         * Only the vehicle id goes into the arguments and so survives recreation.
         */
        fun newInstance(vehicleId: String, navigationListener: TireScanNavigationListener): TireScanFragment {
            return TireScanFragment().apply {
                val bundle = Bundle().apply {
                    putString(ARG_VEHICLE_ID, vehicleId)
                }
                arguments = bundle
                // The listener is held in a field, not in the arguments; onCreate takes the host
                // activity when the system recreates the screen.
                this.navigationListener = navigationListener
            }
        }
    }
}
