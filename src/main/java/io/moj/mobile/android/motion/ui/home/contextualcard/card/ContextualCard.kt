package io.moj.mobile.android.motion.ui.home.contextualcard.card

import androidx.annotation.LayoutRes
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.mobile.android.motion.R
import java.io.Serializable

/**
 * One card of the home pager. The severity drives the title colour and, for DTC cards, the
 * priority; what the card shows comes from the Has* capability interfaces it implements. Cards
 * travel to their fragment as a Serializable argument.
 */
abstract class ContextualCard(open val riskSeverity: RiskSeverity) : Serializable {

    /**
     * The layout the card's fragment inflates; the presenter looks its views up by id.
     */
    @LayoutRes
    open fun getLayoutRes(): Int = R.layout.item_contextual_card

    companion object
}
