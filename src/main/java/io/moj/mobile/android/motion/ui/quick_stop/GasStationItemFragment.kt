/*
 * Builds one pager page from the GasStationCard in its arguments. The card gives its own layout
 * resource, and GasStationCardPresenter fills the inflated view.
 */
package io.moj.mobile.android.motion.ui.quick_stop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * One page of the gas station card pager.
 */
class GasStationItemFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The !! throws when the fragment was created without newInstance.
        val card = requireArguments().getParcelable<GasStationCard>(ARG_CARD)!!
        val view = inflater.inflate(card.layoutRes, container, false)
        GasStationCardPresenter(view).displayCard(card)
        return view
    }

    companion object {
        private const val ARG_CARD = "ARG_CARD"

        fun newInstance(card: GasStationCard) = GasStationItemFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_CARD, card) }
        }
    }
}
