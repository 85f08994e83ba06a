package io.moj.mobile.android.motion.ui.home.contextualcard.card

import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.java.sdk.model.values.DiagnosticCode
import io.moj.mobile.android.motion.R

/**
 * One diagnostic trouble code of the vehicle. Its colour follows colorDtc, and its severity also
 * offsets its priority.
 */
data class DtcCard(
    val vehicleId: String,
    val code: String,
    override val title: String,
    val description: String,
    val timestamp: String?,
    val assetName: String,
    override val riskSeverity: RiskSeverity
) : ContextualCard(riskSeverity), HasTitle, HasStringContent, HasButtonAction {

    override val content: String
        get() = description

    override val actionTitleRes = R.string.card_details_action

    companion object {
        /**
         * A code without a severity is shown as UNKNOWN, and one without a code text as empty.
         */
        fun newInstance(
            vehicleId: String,
            code: DiagnosticCode,
            title: String,
            description: String,
            timestamp: String?,
            assetName: String
        ): DtcCard {
            return DtcCard(
                vehicleId,
                code.code ?: "",
                title,
                description,
                timestamp,
                assetName,
                code.severity ?: RiskSeverity.UNKNOWN
            )
        }
    }
}

/**
 * Two or more active diagnostic trouble codes, summed up in one card that leads to the code list.
 */
data class MultipleDtcCard(
    val vehicleId: String,
    val dtcList: List<DiagnosticCode>
) : ContextualCard(
    if (dtcList.any { it.severity == RiskSeverity.HIGH || it.severity == RiskSeverity.CRITICAL }) RiskSeverity.HIGH
    else RiskSeverity.MEDIUM
), HasFormattedTitleRes, HasStringResContent, HasButtonAction {

    override val titleRes = R.string.card_multiple_dtc_title

    override val titleResArgs: Array<out Any>
        get() = arrayOf(dtcList.size)

    override val contentRes = R.string.card_multiple_dtc_body

    override val actionTitleRes = R.string.card_details_action
}
