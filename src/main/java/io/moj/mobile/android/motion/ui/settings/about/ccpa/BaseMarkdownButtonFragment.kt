/*
 * Adds an action button to a markdown page. After the base class inflates the layout, a
 * MarkdownButtonPresenter is built on that root with the subclass's button text and with this
 * fragment as its click listener. The button is enabled once the web page reports that it has
 * finished loading. The view model's action-request result then decides the outcome: success opens
 * a non-cancelable confirmation dialog whose title and text come from the subclass, and failure
 * shows the network error snackbar.
 */
package io.moj.mobile.android.motion.ui.settings.about.ccpa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment

abstract class BaseMarkdownButtonFragment : BaseMarkdownFragment(),
    MarkdownButtonPresenter.ActionClickListener {

    private lateinit var presenter: MarkdownButtonPresenter

    @CallSuper
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // presenter is lateinit and assigned only here, so this must run before
        // onWebPageFullyLoaded reads it.
        root?.let {
            presenter = MarkdownButtonPresenter(
                root = it,
                buttonTextResId = getActionButtonTextResId(),
                actionClickListener = this
            )
        }
        return root
    }

    @CallSuper
    override fun executeBindings(viewModel: CcpaVM) {
        super.executeBindings(viewModel)
        // Observed with the fragment as lifecycle owner; a false result shows the error snackbar
        // instead of the dialog.
        viewModel.isActionRequestSuccess().observe(this, Observer { success ->
            if (success) {
                onActionComplete()
            } else {
                showSnackbarMsg(R.string.privacy_center_ccpa_network_error_msg)
            }
        })
    }

    override fun onWebPageFullyLoaded() {
        super.onWebPageFullyLoaded()
        presenter.enableActionButton()
    }

    private fun onActionComplete() {
        AlertDialogFragment.Builder(requireContext())
            .title(getRequestDialogTitleResId())
            .message(requestDialogText())
            .cancelable(false)
            .positiveButton(R.string.ok)
            .target(this, REQUEST_CODE_ACTION)
            .show(parentFragmentManager, TAG_DIALOG_REQUEST_ACTION_DONE)
    }

    /**
     * Every action screen uses this one layout, which must contain the markdownView id that the
     * base class looks up.
     */
    @LayoutRes
    override fun getLayoutRes() = R.layout.fragment_ccpa_action

    /**
     * Returns string resource id for the button text
     */
    @StringRes
    abstract fun getActionButtonTextResId(): Int

    @StringRes
    abstract fun getRequestDialogTitleResId(): Int

    abstract fun requestDialogText(): String

    companion object {
        const val REQUEST_CODE_ACTION = 1

        const val TAG_DIALOG_REQUEST_ACTION_DONE = "TAG_DIALOG_REQUEST_ACTION_DONE"
    }
}
