/*
 * Maps a card's risk severity to a theme color attribute for its title; DtcCard uses a separate
 * table that shows LOW and UNKNOWN in statusTwoColor, while other cards show LOW in
 * headerTextColor.
 */
package io.moj.mobile.android.motion.ui.home.contextualcard.card

import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R

val ContextualCard.titleColor: Int
    get() {
        val riskSeverity = riskSeverity
        return if (this is DtcCard) riskSeverity.colorDtc else riskSeverity.color
    }

/**
 * UNKNOWN and any other unlisted value fall to statusZeroColor.
 */
val RiskSeverity.color: Int
    get() = when (this) {
        RiskSeverity.HIGH,
        RiskSeverity.CRITICAL -> R.attr.statusThreeColor

        RiskSeverity.MEDIUM -> R.attr.statusTwoColor

        RiskSeverity.LOW -> R.attr.headerTextColor

        else -> R.attr.statusZeroColor
    }

val RiskSeverity.colorDtc: Int
    get() = when (this) {
        RiskSeverity.HIGH,
        RiskSeverity.CRITICAL -> R.attr.statusThreeColor

        RiskSeverity.MEDIUM,
        RiskSeverity.LOW,
        RiskSeverity.UNKNOWN -> R.attr.statusTwoColor

        else -> R.attr.statusZeroColor
    }
