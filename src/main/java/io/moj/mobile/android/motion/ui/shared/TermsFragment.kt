package io.moj.mobile.android.motion.ui.shared

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.view.ToolbarUtils
import io.moj.motion.base.core.BaseFragment

/**
 * A legal text (terms of service, a privacy policy, a consent) shown from its URL, with Accept and
 * Decline buttons; it runs inside TermsActivity, which returns the answer to its caller. Unless the
 * arguments disable it, Accept is only enabled once the user has scrolled to the end of the text.
 * Subclasses choose the layout and texts, and may show a dialog before accepting or declining:
 * any button of such a dialog (reported through [onClick]) then declines.
 */
abstract class TermsFragment : BaseFragment(), View.OnClickListener, DialogInterface.OnClickListener {

    private var webView: WebView? = null
    private var acceptButton: TextView? = null
    private var declineButton: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(getLayoutResId(), container, false)

        onToolbarSetup(root, false)

        acceptButton = root.findViewById<TextView>(R.id.btn_accept)?.apply {
            setText(getAcceptStringId())
            setTextColor(getAcceptButtonColor())
            isEnabled = isAcceptEnabledByDefault()
            setOnClickListener(this@TermsFragment)
        }
        declineButton = root.findViewById<TextView>(R.id.btn_decline)?.apply {
            setText(getDeclineStringId())
            setOnClickListener(this@TermsFragment)
        }
        root.findViewById<View>(R.id.container_buttons)?.visibility =
            if (showAcceptAndDecline()) View.VISIBLE else View.GONE

        webView = root.findViewById<WebView>(R.id.web_view)?.apply {
            webViewClient = object : WebViewClient() {
                // A text shorter than the screen can't be scrolled, so it is checked once loaded.
                override fun onPageFinished(view: WebView, url: String?) {
                    onScrolled(view.scrollY)
                }
            }
            setOnScrollChangeListener { _, _, scrollY, _, _ -> onScrolled(scrollY) }
            val url = arguments?.getString(ARG_URL)
            if (!url.isNullOrEmpty()) {
                loadUrl(url)
            }
        }

        return root
    }

    override fun onDestroyView() {
        webView = null
        acceptButton = null
        declineButton = null
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_accept -> if (!showAlertOnAccept()) onAccept()
            R.id.btn_decline -> if (!showAlertOnDecline()) onDecline()
        }
    }

    /**
     * A button of the dialog shown by [showAlertOnAccept] or [showAlertOnDecline] was pressed.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        onDecline()
    }

    /**
     * Sets the toolbar of [view] up: the title, the subtitle (the resource of [getSubtitleResId],
     * or else the one in the arguments) and, when [isBackEnabled], a close button that leaves the
     * screen without an answer.
     */
    protected fun onToolbarSetup(view: View, isBackEnabled: Boolean) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar) ?: return
        toolbar.title = getString(getTitleResId())
        toolbar.subtitle = getSubtitleResId().takeIf { it != 0 }?.let { getString(it) }
            ?: arguments?.getString(ARG_SUBTITLE)
        if (isBackEnabled) {
            ToolbarUtils.setupCloseNavigation(toolbar, R.attr.bodyTextOneColor)
            toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        } else {
            toolbar.navigationIcon = null
        }
    }

    @LayoutRes
    open fun getLayoutResId(): Int = R.layout.fragment_terms_of_service

    /**
     * Whether Accept is enabled before the user reaches the end of the text.
     */
    open fun isAcceptEnabledByDefault(): Boolean = arguments?.getBoolean(ARG_ACCEPT_TERMS_DISABLED) ?: false

    open fun showAcceptAndDecline(): Boolean = true

    /**
     * Shows a dialog instead of accepting at once, and returns true when it did.
     */
    open fun showAlertOnAccept(): Boolean = false

    /**
     * Shows a dialog instead of declining at once, and returns true when it did.
     */
    open fun showAlertOnDecline(): Boolean = false

    @StringRes
    open fun getAcceptStringId(): Int = R.string.tos_accept

    @StringRes
    open fun getDeclineStringId(): Int = R.string.tos_decline

    open fun getAcceptButtonColor(): Int = requireContext().resolveColorAttr(R.attr.colorAccent)

    @StringRes
    open fun getTitleResId(): Int = R.string.tos_title

    /**
     * 0 shows the subtitle given in the arguments.
     */
    @StringRes
    open fun getSubtitleResId(): Int = 0

    /**
     * Whether the text, scrolled down by [top] pixels, shows its end.
     */
    open fun isScrolledToBottom(top: Int): Boolean {
        val webView = webView ?: return true
        val contentHeight = (webView.contentHeight * resources.displayMetrics.density).toInt()
        return top + webView.height >= contentHeight - SCROLL_END_TOLERANCE_PX
    }

    private fun onScrolled(top: Int) {
        acceptButton?.let {
            if (!it.isEnabled && isScrolledToBottom(top)) {
                it.isEnabled = true
            }
        }
    }

    private fun onAccept() {
        (activity as? TermsActivity)?.onTermsAccepted()
    }

    private fun onDecline() {
        (activity as? TermsActivity)?.onTermsDeclined()
    }

    companion object {
        private const val ARG_URL = "ARG_URL"
        private const val ARG_SUBTITLE = "ARG_SUBTITLE"
        private const val ARG_ACCEPT_TERMS_DISABLED = "ARG_ACCEPT_TERMS_DISABLED"
        // Read by name by the fragments that show a decline dialog.
        private const val ARG_DECLINE_DIALOG_TITLE = "ARG_DECLINE_DIALOG_TITLE"
        private const val ARG_DECLINE_DIALOG_MESSAGE = "ARG_DECLINE_DIALOG_MESSAGE"

        private const val SCROLL_END_TOLERANCE_PX = 16

        /**
         * @param url the page of the text; empty for a screen that shows its text itself.
         * @param acceptTermsDisabled true turns off the need to scroll to the end before Accept.
         * @param declineDialogTitleResId the title of the dialog shown on Decline; null keeps the
         * fragment's own (the key is then absent).
         */
        fun newArguments(
            url: String,
            subtitle: String,
            acceptTermsDisabled: Boolean = false,
            @StringRes declineDialogTitleResId: Int? = null,
            @StringRes declineDialogMessageResId: Int? = null
        ): Bundle = Bundle().apply {
            putString(ARG_URL, url)
            putString(ARG_SUBTITLE, subtitle)
            putBoolean(ARG_ACCEPT_TERMS_DISABLED, acceptTermsDisabled)
            declineDialogTitleResId?.let { putInt(ARG_DECLINE_DIALOG_TITLE, it) }
            declineDialogMessageResId?.let { putInt(ARG_DECLINE_DIALOG_MESSAGE, it) }
        }
    }
}
