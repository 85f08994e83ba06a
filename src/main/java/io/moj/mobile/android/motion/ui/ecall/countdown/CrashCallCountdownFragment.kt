/*
 * Shows a 30-second countdown to the emergency call of a crash incident and lets the user cancel
 * the call or request it at once through EmergencyRepository. The deadline is the incident's
 * server time plus COUNTDOWN_MILLIS, recomputed against the clock in every onResume, so time spent
 * paused or before the screen opened is subtracted. When the deadline passes, or a call request
 * succeeds, showCallRequested swaps this fragment for CrashCallRequestedFragment in the same
 * container. A successful cancel closes the activity.
 */
package io.moj.mobile.android.motion.ui.ecall.countdown

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.ecall.CrashAlertActivity
import io.moj.mobile.android.motion.ui.ecall.CrashCallRequestedFragment
import io.moj.mobile.android.motion.ui.ecall.countdown.repository.EmergencyRepository
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.motion.base.core.BaseFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Counts down to the emergency call the server places after a detected crash. The countdown starts
 * at the server's time of the incident, so time spent before the screen opened is already gone.
 * The user may cancel the call or ask for it at once, or read what the emergency service is (the
 * crash alert, which can cancel the call too).
 */
class CrashCallCountdownFragment : BaseFragment() {

    private val emergencyRepository: EmergencyRepository by inject()

    private lateinit var incidentId: String
    private var serverTime: Long = 0
    /**
     * Non-null only between onResume and onPause, or until the countdown ends.
     */
    private var timer: CountDownTimer? = null
    private lateinit var countdownTextView: TextView
    private lateinit var cancelButton: Button
    private lateinit var callNowButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        incidentId = requireArguments().getString(ARG_INCIDENT_ID) ?: ""
        // A missing time starts the full countdown from now.
        serverTime = requireArguments().getLong(ARG_SERVER_TIME, System.currentTimeMillis())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_crash_call_countdown, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        countdownTextView = view.findViewById(R.id.txt_countdown)
        cancelButton = view.findViewById(R.id.btn_cancel_call)
        callNowButton = view.findViewById(R.id.btn_call_now)

        cancelButton.setOnClickListener { cancelCall() }
        callNowButton.setOnClickListener { requestCall() }
        view.findViewById<TextView>(R.id.txt_what_is_emergency_service).setOnClickListener {
            startActivity(CrashAlertActivity.newIntent(requireContext(), incidentId))
        }
    }

    override fun onResume() {
        super.onResume()
        // Example: a serverTime 12_000 ms before now gives remaining 18_000, an 18-second
        // countdown; a serverTime 31_000 ms before now gives -1_000 and the requested screen at
        // once.
        val remaining = serverTime + COUNTDOWN_MILLIS - System.currentTimeMillis()
        if (remaining <= 0) {
            showCallRequested()
            return
        }
        timer = object : CountDownTimer(remaining, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up so the display never shows 0 while time is left: 29_400 ms shows 30
                // and 1 ms shows 1.
                countdownTextView.text = ((millisUntilFinished + 999) / 1000).toString()
            }

            override fun onFinish() {
                showCallRequested()
            }
        }.start()
    }

    override fun onPause() {
        super.onPause()
        // The timer is dropped rather than paused; onResume builds a new one from the clock.
        timer?.cancel()
        timer = null
    }

    private fun cancelCall() {
        // Both buttons are disabled so the two requests cannot overlap or repeat; they are
        // re-enabled only after a failure.
        setButtonsEnabled(false)
        viewLifecycleOwner.lifecycleScope.launch {
            if (emergencyRepository.cancelEmergencyCall(incidentId) is BaseResult.Success) {
                // Stops the countdown so it cannot replace the screen while the activity closes.
                timer?.cancel()
                activity?.finish()
            } else {
                setButtonsEnabled(true)
                dialogHelper?.showRetryError(false)
            }
        }
    }

    private fun requestCall() {
        setButtonsEnabled(false)
        viewLifecycleOwner.lifecycleScope.launch {
            if (emergencyRepository.requestEmergencyCall(incidentId) is BaseResult.Success) {
                showCallRequested()
            } else {
                setButtonsEnabled(true)
                dialogHelper?.showRetryError(false)
            }
        }
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        cancelButton.isEnabled = enabled
        callNowButton.isEnabled = enabled
    }

    private fun showCallRequested() {
        timer?.cancel()
        timer = null
        // The countdown or a request may end after the fragment has left its manager, and
        // parentFragmentManager needs it attached.
        if (!isAdded) return
        // id is this fragment's container id, so the requested screen takes its place.
        parentFragmentManager.beginTransaction()
            .replace(id, CrashCallRequestedFragment.newInstance())
            .commit()
    }

    companion object {
        private const val ARG_INCIDENT_ID = "ARG_INCIDENT_ID"
        private const val ARG_SERVER_TIME = "ARG_SERVER_TIME"

        /** The time the user has to cancel before the emergency call is placed. */
        private const val COUNTDOWN_MILLIS = 30_000L

        /**
         * Arguments are read in onCreate; serverTime is measured on the same milliseconds clock as
         * System.currentTimeMillis.
         */
        fun newInstance(serverTime: Long, incidentId: String): CrashCallCountdownFragment {
            return CrashCallCountdownFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_SERVER_TIME, serverTime)
                    putString(ARG_INCIDENT_ID, incidentId)
                }
            }
        }
    }
}
