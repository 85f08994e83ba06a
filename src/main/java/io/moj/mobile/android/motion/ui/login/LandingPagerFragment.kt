/*
 * Shows whichever layout resource id is stored in its arguments, so one fragment class can serve
 * as any static page. It must be built through newInstance, because onCreateView calls
 * requireArguments, which throws when no arguments were set.
 */
package io.moj.mobile.android.motion.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Simple fragment that holds the layout we would like inflated.
 */
class LandingPagerFragment : Fragment() {

    companion object {
        private const val ARG_LAYOUT_RES_ID = "ARG_LAYOUT_RES_ID"

        /**
         * The id is kept in the arguments Bundle, so it survives when the system recreates the
         * fragment.
         */
        fun newInstance(@LayoutRes layoutResId: Int) = LandingPagerFragment()
            .apply {
                arguments = Bundle().apply {
                    putInt(ARG_LAYOUT_RES_ID, layoutResId)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(requireArguments().getInt(ARG_LAYOUT_RES_ID), container, false)
}
