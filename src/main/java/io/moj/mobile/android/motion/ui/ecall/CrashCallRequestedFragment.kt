/*
 * Confirmation screen shown once a crash call has been requested. Both the close button and back
 * are routed to the hosting activity's back handling.
 */
package io.moj.mobile.android.motion.ui.ecall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.BaseFragment

class CrashCallRequestedFragment : BaseFragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
									savedInstanceState: Bundle?) =
			inflater.inflate(R.layout.fragment_crash_call_service_requested, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		view.findViewById<ImageView>(R.id.closeButton).setOnClickListener { onBackPressed() }
	}

	override fun onBackPressed(): Boolean {
		// Passes back to the activity, then returns the base class result as the handled flag.
		activity?.onBackPressed()
		return super.onBackPressed()
	}

	companion object {

		fun newInstance() = CrashCallRequestedFragment()
	}
}
