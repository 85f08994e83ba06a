/*
 * Confirms a roadside request that one service benefit covers, then sends it. The base class
 * builds the rows; this subclass fills the benefits and cost rows, writes the remaining-benefit
 * message and wires the bottom button to itself. Clicking the button shows progress and enqueues
 * the service request with a callback that holds the fragment weakly and routes back to onDataSent
 * or requestFailed. On success the active-service list is fetched again and the dialog timing is
 * stored. A confirmation dialog is then shown, and its OK button finishes the hosting activity.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.confirm_service

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.AllstateGetActiveRequestListDataPersistingCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.AllStateUtils
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.module.utility.android.extension.getTAG
import io.moj.motion.base.core.model.AllstateRequest
import io.moj.motion.base.core.model.AllstateRequestResponse
import io.moj.motion.base.core.model.AllstateTowAddress

import java.lang.ref.WeakReference

import org.koin.android.ext.android.get

import retrofit2.Call
import retrofit2.Response

class ConfirmCoveredServiceFragment :
    BaseConfirmServiceFragment(),
    View.OnClickListener,
    DialogInterface.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The presenters exist only after super.onCreateView, so this must follow that call; the
        // benefits row always shows one benefit used.
        benefitsRowPresenter!!.apply {
            key = getString(R.string.allstate_confirm_service_covered_service_benefits_row_title)
            value = getString(R.string.allstate_confirm_service_covered_service_benefits_row_value, 1)
        }

        totalCostRowPresenter!!.apply {
            key = getString(R.string.allstate_confirm_service_covered_total_row_title)
            value = getString(R.string.allstate_confirm_service_covered_total_row_covered)
        }

        return view
    }

    override fun setDescription(descTextView: TextView) {
        // This request spends one benefit, so credits 3 gives 2, and the plural form for 2 is used
        // for the word as well as the number.
        val remainingBenefits = allstateRequest!!.credits - 1

        descTextView.text = getString(R.string.allstate_confirm_service_covered_message_text,
            remainingBenefits, resources.getQuantityString(R.plurals.service_benefits, remainingBenefits))
    }

    override fun setupFlowButton(bottomTextView: TextView) {
        bottomTextView.text = getString(R.string.allstate_confirm_service_covered_button_text)
        // The fragment itself is the listener, so clicks arrive in onClick(View) below.
        bottomTextView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Only the bottom button sends the request; the progress indicator stays up until
        // onDataSent or requestFailed dismisses it.
        if (v.id == R.id.next) {
            dialogHelper!!.showProgress(R.string.allstate_confirm_service_covered_sending_request)
            get<MojioClient>().servicesApi?.requestService(allstateRequest!!.serviceRequestInfo)!!
                .enqueue(AllstateRequestResponseCallback(this))
        }
    }

    /**
     * Receives the success dialog's buttons; only OK ends the flow, and only while an activity is
     * attached.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE && allstateActivity != null) {
            allstateActivity!!.finish()
        }
    }

    /**
     * requestId and the request's vehicleId are asserted non-null, so a success body without an id
     * throws here.
     */
    private fun onDataSent(requestId: String?) {
        // Fetches the active service list again through a persisting callback; this call is not
        // awaited before the dialog is shown.
        val callback = AllstateGetActiveRequestListDataPersistingCallback(requireContext())
        get<MojioClient>().servicesApi?.getActiveServices()!!.enqueue(callback)

        AllStateUtils.setTimeToShowDialog(
            context = requireContext(),
            requestId = requestId!!,
            vehicleId = allstateRequest!!.vehicleId!!
        )

        dialogHelper!!.dismissProgress()

        AlertDialogFragment.Builder(requireContext())
            .title(R.string.allstate_confirm_service_covered_sent_request_dialog_title)
            .message(R.string.allstate_confirm_service_covered_sent_request_dialog_msg)
            .positiveButton(R.string.ok)
            .build().apply {
                // Registering the fragment routes the OK press to onClick(DialogInterface, Int).
                setOnClickListener(this@ConfirmCoveredServiceFragment)
            }.show(parentFragmentManager, AlertDialogFragment::class.java.simpleName)
    }

    /**
     * Reached both for an HTTP error or empty body and for a network failure; it replaces the
     * progress indicator with the service-unavailable dialog, which has close and call buttons.
     */
    fun requestFailed() {
        dialogHelper!!.dismissProgress()

        showCallAllstateDialog(
            this,
            R.string.allstate_error_service_unavailable_title,
            R.string.allstate_error_service_unavailable_msg,
            R.string.close,
            R.string.roadside_assistance_call_allstate)
    }

    override fun getTitleResId(): Int =
        R.string.allstate_confirm_service_covered_title

    /**
     * Holds the fragment through a WeakReference so that a pending request does not keep a
     * destroyed fragment alive.
     */
    private class AllstateRequestResponseCallback(parent: ConfirmCoveredServiceFragment) :
        LoggingCallback<AllstateRequestResponse>(parent.context, getTAG(parent)) {

        private val parentRef: WeakReference<ConfirmCoveredServiceFragment?> = WeakReference(parent)

        override fun onCallbackResponse(call: Call<AllstateRequestResponse>, response: Response<AllstateRequestResponse>) {
            // The response is dropped if the fragment is gone or no longer added, so neither
            // handler runs against a detached fragment.
            parentRef.get()?.takeIf { it.isAdded }?.also { parent ->
                when {
                    response.isSuccessful && response.body() != null -> parent.onDataSent(response.body()!!.id)
                    else -> {
                        parent.requestFailed()
                    }
                }
            }
        }

        override fun onCallbackFailure(call: Call<AllstateRequestResponse>, t: Throwable) {
            parentRef.get()?.requestFailed()
        }
    }

    companion object {
        private val TAG = ConfirmCoveredServiceFragment::class.java.simpleName

        /**
         * Unlike newArguments, this requires a non-null tow address.
         */
        fun newInstance(allstateRequest: AllstateRequest, allstateTowAddress: AllstateTowAddress) =
            ConfirmCoveredServiceFragment().also {
                it.arguments = newArguments(allstateRequest, allstateTowAddress)
            }
    }
}
