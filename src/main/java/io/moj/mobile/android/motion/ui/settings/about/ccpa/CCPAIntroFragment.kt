/*
 * Shows the privacy center page built by BaseMarkdownFragment. It adds three buttons, each of
 * which asks the host CCPAActivity to open the access, delete or do-not-sell screen.
 */
package io.moj.mobile.android.motion.ui.settings.about.ccpa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.moj.mobile.android.motion.R

/**
 * The privacy center: what the user's rights are, and the way to each request.
 */
class CCPAIntroFragment : BaseMarkdownFragment() {

    override fun getScreenTitleResId() = R.string.privacy_center_title

    override fun getMdLink() = R.string.privacy_center_ccpa_intro_url

    override fun getLayoutRes() = R.layout.fragment_ccpa_intro

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // Every step is null-safe. A missing button is skipped, and a tap does nothing while the
        // host is not a CCPAActivity or the fragment is detached.
        root?.findViewById<View>(R.id.btn_access)?.setOnClickListener { ccpaActivity?.navigateToAccessScreen() }
        root?.findViewById<View>(R.id.btn_delete)?.setOnClickListener { ccpaActivity?.navigateToDeleteScreen() }
        root?.findViewById<View>(R.id.btn_do_not_sell)?.setOnClickListener { ccpaActivity?.navigateToDoNotSellScreen() }
        return root
    }

    /**
     * Read again on each tap rather than cached, so it follows the current host.
     */
    private val ccpaActivity: CCPAActivity?
        get() = activity as? CCPAActivity

    companion object {
        fun newInstance(): CCPAIntroFragment = CCPAIntroFragment()
    }
}
