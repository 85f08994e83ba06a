/*
 * Shows the data collection usage terms with the app name filled into the text, and with accept
 * enabled from the start. Scrolling to the bottom is never required, because the bottom check
 * always passes. Declining opens an explanatory alert instead of the default decline handling.
 */
package io.moj.mobile.android.motion.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.shared.TermsFragment

class DataCollectionUsageFragment : TermsFragment() {

    override fun isAcceptEnabledByDefault(): Boolean = true

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.fragment_data_collection_usage
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.also {
            // The safe call leaves the text unset if the layout has no such view.
            it.findViewById<TextView>(R.id.data_collection_text)?.text =
                getString(R.string.sign_up_legal_check_dcu_screen_content, getString(R.string.app_name))
        }
    }

    override fun showAlertOnDecline(): Boolean {
        // Clicks on the alert are routed back to this fragment through setOnClickListener(this).
        AlertDialogFragment.Builder(requireContext())
            .title(R.string.dcu_decline_dialog_title)
            .message(R.string.dcu_decline_dialog_message)
            .positiveButton(R.string.ok)
            .build()
            .also {
                it.setOnClickListener(this)
            }
            .let {
                it.show(parentFragmentManager, it.javaClass.simpleName)
            }
        // Returning true reports that this fragment showed its own alert for the decline.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onToolbarSetup(view, false)
    }

    /**
     * Ignores the scroll position, so the terms always count as read.
     */
    override fun isScrolledToBottom(top: Int): Boolean {
        return true
    }
}
