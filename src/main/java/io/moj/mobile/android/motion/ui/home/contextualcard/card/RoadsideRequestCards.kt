package io.moj.mobile.android.motion.ui.home.contextualcard.card

import androidx.annotation.StringRes
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.contextualcard.RoadsideCardData
import io.moj.motion.base.core.model.enums.AllstateRequestStatus

/**
 * Statuses in which the provider has not reached the vehicle yet, so the request can still be
 * cancelled.
 */
private val CANCELLABLE_STATUSES = setOf(
    AllstateRequestStatus.NEW_JOB,
    AllstateRequestStatus.BOOKED,
    AllstateRequestStatus.ENROUTE,
    AllstateRequestStatus.APPROACHING
)

/**
 * An open roadside request under way, with a step tracker (finding a provider, provider en route,
 * towing). The action offers to call the provider or to cancel while that is still possible.
 */
data class RoadsideRequestCard(
    val allstateRequestResponse: RoadsideCardData,
    val titleArgs: List<String>
) : ContextualCard(RiskSeverity.HIGH), HasFormattedTitleRes, HasButtonAction,
    HasButtonVisibilityCondition {

    override val titleRes = R.string.card_roadside_request_title

    override val titleResArgs: Array<out Any>
        get() = titleArgs.toTypedArray()

    override val actionTitleRes = R.string.card_roadside_request_action

    @StringRes
    val firstTextRes: Int = R.string.home_allstate_request_finding_provider

    @StringRes
    val secondTextRes: Int = R.string.home_allstate_request_provider_en_route

    @StringRes
    val thirdTextRes: Int = R.string.home_allstate_request_towing_to_mechanic

    override val isActionButtonVisible: Boolean
        get() = allstateRequestResponse.request.status in CANCELLABLE_STATUSES

    override fun getLayoutRes(): Int = R.layout.item_contextual_card_roadside

    companion object {
        fun newInstance(data: RoadsideCardData, titleArgs: Array<String>): RoadsideRequestCard {
            return RoadsideRequestCard(data, titleArgs.toList())
        }
    }
}

/**
 * A provider has been booked for the open roadside request.
 */
data class RoadsideRequestBookedCard(
    val allstateRequestResponse: RoadsideCardData,
    val titleArgs: List<String>
) : ContextualCard(RiskSeverity.HIGH), HasFormattedTitleRes, HasStringResContent,
    HasButtonAction, HasButtonVisibilityCondition {

    override val titleRes = R.string.card_roadside_request_booked_title

    override val titleResArgs: Array<out Any>
        get() = titleArgs.toTypedArray()

    override val contentRes = R.string.card_roadside_request_booked_body

    override val actionTitleRes = R.string.card_roadside_request_action

    override val isActionButtonVisible: Boolean
        get() = allstateRequestResponse.request.status in CANCELLABLE_STATUSES

    companion object {
        fun newInstance(data: RoadsideCardData, titleArgs: Array<String>): RoadsideRequestBookedCard {
            return RoadsideRequestBookedCard(data, titleArgs.toList())
        }
    }
}

/**
 * A roadside request has just been sent and no provider is assigned yet.
 */
data class RoadsideRequestSentCard(
    val serviceTypeDisplayedName: String,
    val requestId: String?
) : ContextualCard(RiskSeverity.HIGH), HasFormattedTitleRes, HasStringResContent, HasButtonAction {

    override val titleRes = R.string.card_roadside_request_sent_title

    override val titleResArgs: Array<out Any>
        get() = arrayOf(serviceTypeDisplayedName)

    override val contentRes = R.string.card_roadside_request_sent_body

    override val actionTitleRes = R.string.card_roadside_request_action

    companion object {
        fun newInstance(serviceTypeDisplayedName: String, requestId: String?): RoadsideRequestSentCard {
            return RoadsideRequestSentCard(serviceTypeDisplayedName, requestId)
        }
    }
}
