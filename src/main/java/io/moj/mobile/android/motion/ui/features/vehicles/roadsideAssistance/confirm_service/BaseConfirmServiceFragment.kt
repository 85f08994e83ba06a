/*
 * Holds the shared setup for a roadside-service confirmation screen. onCreate pulls the
 * AllstateRequest out of the arguments that newArguments builds. onCreateView needs that request
 * to be present: it inflates the layout, lets the subclass fill the description and bottom button
 * through the two abstract hooks, then builds four row presenters. The car and service-requested
 * rows are filled here. The benefits and total-cost rows are left empty for subclasses, which must
 * fill them after calling super.onCreateView.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.confirm_service

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.BaseAllstateExitFragment
import io.moj.motion.base.core.model.AllstateRequest
import io.moj.motion.base.core.model.AllstateTowAddress

abstract class BaseConfirmServiceFragment : BaseAllstateExitFragment() {
    /**
     * Null until onCreate reads the arguments; onCreateView dereferences it with !!, so a fragment
     * created without ARG_ALLSTATE_REQUEST crashes when its view is built.
     */
    protected var allstateRequest: AllstateRequest? = null

    private var carRowPresenter: ConfirmServiceRowPresenter? = null
    private var serviceRequestedRowPresenter: ConfirmServiceRowPresenter? = null
    /**
     * Created here with no key or value; subclasses set both only after super.onCreateView has
     * returned.
     */
    protected var benefitsRowPresenter: ConfirmServiceRowPresenter? = null
    protected var totalCostRowPresenter: ConfirmServiceRowPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
            allstateRequest = it.getParcelable(ARG_ALLSTATE_REQUEST)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_confirm_service, container, false)

        // These hooks run before this view's row presenters are created, so they should only touch
        // the views passed in.
        setDescription(view.findViewById(R.id.benefits_description_text))
        setupFlowButton(view.findViewById(R.id.next))

        carRowPresenter = ConfirmServiceRowPresenter(view.findViewById(R.id.confirm_service_car_row)).apply {
            key = getString(R.string.allstate_confirm_service_covered_car_row_title)
            value = allstateRequest!!.buildCarName()
        }

        serviceRequestedRowPresenter = ConfirmServiceRowPresenter(view.findViewById(R.id.confirm_service_requested_row)).apply {
            key = getString(R.string.allstate_confirm_service_covered_service_requested_row_title)
            value = getString(allstateRequest!!.serviceType.displayedNameResId)
        }

        benefitsRowPresenter = ConfirmServiceRowPresenter(view.findViewById(R.id.confirm_service_benefits_row))
        totalCostRowPresenter = ConfirmServiceRowPresenter(view.findViewById(R.id.confirm_service_cost_row))

        return view
    }

    internal abstract fun setDescription(descTextView: TextView)

    internal abstract fun setupFlowButton(bottomTextView: TextView)

    /**
     * Gives "make model year" when both make and model are set, e.g. make A, model B, year Y gives
     * "A B Y". If either make or model is null, the row shows an empty string.
     */
    private fun AllstateRequest.buildCarName() = when {
        make != null && model != null -> "$make $model $year"
        else -> ""
    }

    companion object {
        const val ARG_ALLSTATE_REQUEST = "ARG_ALLSTATE_REQUEST"
        const val ARG_ALLSTATE_TOW_ADDRESS = "ARG_ALLSTATE_TOW_ADDRESS"
        const val WORD_DIVIDER = " "

        /**
         * Stores the request, and the tow address even when it is null, under the ARG_ keys; only
         * the request is read back in this class.
         */
        fun newArguments(allstateRequest: AllstateRequest, allstateTowAddress: AllstateTowAddress?): Bundle {
            return Bundle().also {
                it.putParcelable(ARG_ALLSTATE_REQUEST, allstateRequest)
                it.putParcelable(ARG_ALLSTATE_TOW_ADDRESS, allstateTowAddress)
            }
        }
    }
}
