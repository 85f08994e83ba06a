/*
 * Explains the emergency service after a crash and offers to cancel the emergency call of one
 * incident through EmergencyRepository. The incident id comes from the arguments set by
 * newInstance and is read in onCreate, before the view is built. The button's request runs in the
 * view's lifecycle scope and either closes the host activity or lets the user retry.
 */
package io.moj.mobile.android.motion.ui.ecall.alert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.ecall.countdown.repository.EmergencyRepository
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.motion.base.core.BaseFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Explains the emergency service after a detected crash and lets the user cancel the emergency
 * call of the incident.
 */
class CrashAlertFragment : BaseFragment() {

    private val emergencyRepository: EmergencyRepository by inject()

    private lateinit var incidentId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument gives an empty id, which hides the cancel button below.
        incidentId = requireArguments().getString(ARG_INCIDENT_ID) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_crash_alert, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cancelButton = view.findViewById<Button>(R.id.btn_cancel_call)
        // Without an incident there is no call to cancel.
        cancelButton.visibility = if (incidentId.isEmpty()) View.GONE else View.VISIBLE
        cancelButton.setOnClickListener {
            // The button is disabled while the request runs so repeated taps cannot send more
            // cancel requests; it is re-enabled only on failure.
            cancelButton.isEnabled = false
            // Tied to the view's lifecycle, so the request is cancelled if the view is destroyed
            // first.
            viewLifecycleOwner.lifecycleScope.launch {
                if (emergencyRepository.cancelEmergencyCall(incidentId) is BaseResult.Success) {
                    activity?.finish()
                } else {
                    cancelButton.isEnabled = true
                    dialogHelper?.showRetryError(false)
                }
            }
        }
    }

    companion object {
        private const val ARG_INCIDENT_ID = "ARG_INCIDENT_ID"

        fun newInstance(incidentId: String): CrashAlertFragment {
            return CrashAlertFragment().apply {
                arguments = Bundle().apply { putString(ARG_INCIDENT_ID, incidentId) }
            }
        }
    }
}
