/*
 * Shows the scan history of one tire on one vehicle, backed by a TireScanVM shared with the host
 * activity through Koin. newInstance stores the vehicle id and tire name in the arguments, and
 * onCreate reads them back and selects that tire in the view model; onDestroy clears the
 * selection. Once bindings run, each history emission refills the list and the count label, and an
 * empty-history signal sends the user back. Adapter callbacks either forward a scan id to the
 * navigation listener or confirm deletion in a dialog before asking the view model to delete.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.tires

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.util.getTitleResIdFromTireLocation
import io.moj.motion.base.util.setTitleAndSubtitleForAccessibility
import io.moj.motion.data.model.vehicles.TireScan
import io.moj.motion.ui.features.vehicles.tires.TireLocation
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TireScanHistoryFragment : BaseTireScanFragment(), TireScanHistoryAdapter.OnTireHistoryEventsListener {
  override val viewModel: TireScanVM by sharedViewModel()
  override lateinit var selectedTire: TireLocation
  override lateinit var vehicleId: String

  private lateinit var tireScansAdapter: TireScanHistoryAdapter
  private lateinit var tireScansCount: TextView
  private lateinit var navigationListener: TireScanNavigationListener

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    selectedTire =
      arguments?.getString(ARG_TIRE_LOCATION)?.let { TireLocation.valueOf(it) }!!
    // Unlike the tire, a missing vehicle id does not throw here.
    vehicleId = requireArguments().getString(ARG_VEHICLE_ID) ?: ""
    // A screen the system recreated was not made through newInstance: its host is the listener.
    if (!::navigationListener.isInitialized) navigationListener = requireActivity() as TireScanNavigationListener
    // Selecting in onCreate and deselecting in onDestroy ties the selection to the fragment's
    // lifecycle rather than its view's, so it survives view recreation.
    viewModel.selectTire(selectedTire)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_tire_scan_history, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    tireScansCount = view.findViewById(R.id.scans_count_textview)
    tireScansAdapter = TireScanHistoryAdapter(this)
    val tireHistoryView = view.findViewById<RecyclerView>(R.id.tire_scan_history_recycler_view)
    tireHistoryView?.let {
      it.adapter = tireScansAdapter
      it.layoutManager = LinearLayoutManager(requireContext())
    }
    // The photo is always taken for the tire fixed in the arguments, not for anything chosen on
    // screen.
    view.findViewById<ImageView>(R.id.camera_icon)?.setOnClickListener { takeTirePhoto(selectedTire) }
    this.setTitleAndSubtitleForAccessibility(
      getString(R.string.tire_scan_service_descriptions_subtitle),
      getString(getTitleResIdFromTireLocation(selectedTire)), true
    )
  }

  override fun executeBindings(viewModel: TireScanVM) {
    super.executeBindings(viewModel)
    // Each emission replaces the adapter contents and recounts, so the list and the label never
    // disagree.
    viewModel.selectedTireScanHistory.observe(this, Observer { tireScans -> onTireScansReceived(tireScans) })
    // The emitted value is ignored, so any emission of this signal leaves the screen.
    viewModel.scanHistoryIsEmpty.observe(this, Observer { requireActivity().onBackPressed() })
  }

  private fun onTireScansReceived(tireScans: List<TireScan>?) {
    tireScansAdapter.setHistory(tireScans)
    // A null list is passed on to the adapter as is and shown as a count of 0; a list of 3 scans
    // formats the string with 3.
    tireScansCount.text = getString(R.string.tire_scan_history_scans_count_text, tireScans?.size ?: 0)
  }

  override fun onTireScanSelected(scanId: String) {
    navigationListener.navigateToScanDetailsScreen(2, scanId)
  }

  override fun onTireScanDeleteRequest(scanId: String) {
    val deleteConfirmationDialog = AlertDialog.Builder(requireContext())
      .setTitle(getString(R.string.tire_scan_delete_scan_alert_title))
      .setMessage(getString(R.string.tire_scan_delete_scan_alert_message))
      .setPositiveButton(getString(R.string.ok)) { _, _ -> viewModel.deleteTireScan(scanId) }
      .setNegativeButton(getString(R.string.cancel).toUpperCase(), null)
      .setCancelable(true)
    deleteConfirmationDialog.show()
  }

  /**
   * Pops this fragment off the back stack whenever an activity result arrives
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    parentFragmentManager.popBackStack()
  }

  override fun onDestroy() {
    super.onDestroy()
    viewModel.deselectTire()
  }

  companion object {
    private const val ARG_TIRE_LOCATION = "ARG_TIRE_LOCATION"
    private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"

    @JvmStatic
    fun newInstance(
      vehicleId: String,
      tireLocation: TireLocation,
      navigationListener: TireScanNavigationListener
    ): TireScanHistoryFragment {
      val fragment = TireScanHistoryFragment()
      val args = Bundle()
      args.putString(ARG_VEHICLE_ID, vehicleId)
      // Stored by name, not ordinal, to match the TireLocation.valueOf lookup in onCreate.
      args.putString(ARG_TIRE_LOCATION, tireLocation.name)
      fragment.arguments = args
      // The listener is not in the arguments bundle; it is assigned directly on this instance
      // (onCreate takes the host activity when the system recreates the screen).
      fragment.navigationListener = navigationListener
      return fragment
    }
  }
}
