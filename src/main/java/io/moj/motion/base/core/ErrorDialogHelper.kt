package io.moj.motion.base.core

import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.snackbar.Snackbar
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.shared.ThemedSnackbar
import io.moj.motion.base.R

/**
 * Shows the progress, error and edit dialogs of one [BaseFragment].
 *
 * The progress and error dialogs belong to the fragment itself (its child fragment manager), so
 * they go away with it. Failed requests are collected by request code while an error dialog is
 * up, and its Retry or Cancel button hands them all at once to
 * [BaseFragment.onRetryRequest] or [BaseFragment.onCancelRequest].
 *
 * The dialogs the fragment shows itself, such as [EditTextDialogFragment], live in the fragment's
 * parent fragment manager, because that is where their target fragment is; [getDialog], [show] and
 * [dismiss] work there.
 */
class ErrorDialogHelper(private val fragment: BaseFragment) : DialogInterface.OnClickListener {

    private val failedRequestCodes = HashSet<Int>()
    private var progressDialog: DialogFragment? = null
    private var isRetryDialogShown = false
    private var noInternetSnackbar: Snackbar? = null

    fun showProgress(@StringRes messageResId: Int) {
        fragment.context?.let { showProgress(it.getString(messageResId)) }
    }

    /**
     * Replaces any progress dialog already shown. The user cannot dismiss it.
     */
    fun showProgress(message: String) {
        val manager = showableChildFragmentManager() ?: return
        dismissProgress()
        progressDialog = ProgressDialogFragment.newInstance(message, false).also {
            it.show(manager, TAG_PROGRESS_DIALOG)
        }
    }

    fun dismissProgress() {
        // The reference also reaches a dialog whose show is still pending; the tag finds one that
        // was restored with the fragment.
        val dialog = progressDialog
            ?: childFragmentManager()?.findFragmentByTag(TAG_PROGRESS_DIALOG) as? DialogFragment
        dialog?.dismissAllowingStateLoss()
        progressDialog = null
    }

    /**
     * The connection failed. Retry or Cancel.
     *
     * @param dismissProgress true to close the progress dialog first.
     * @param requestCode the request to repeat on Retry, if any.
     */
    fun showNetworkError(dismissProgress: Boolean, requestCode: Int? = null) {
        showRetryDialog(dismissProgress, requestCode, R.string.dialog_title_network_error, R.string.error_network)
    }

    /**
     * The server did not answer in time. Retry or Cancel.
     */
    fun showTimedOutError(dismissProgress: Boolean, requestCode: Int? = null) {
        showRetryDialog(dismissProgress, requestCode, R.string.dialog_title_timed_out, R.string.dialog_message_timed_out)
    }

    /**
     * The request failed for another reason. Retry or Cancel.
     */
    fun showRetryError(dismissProgress: Boolean, requestCode: Int? = null) {
        showRetryDialog(dismissProgress, requestCode, R.string.dialog_title_retry_error, R.string.dialog_message_retry_error)
    }

    /**
     * A message with an OK button only; nothing is retried.
     */
    fun showErrorMessageDialog(@StringRes titleResId: Int, message: String, dismissProgress: Boolean) {
        if (dismissProgress) dismissProgress()
        val manager = showableChildFragmentManager() ?: return
        AlertDialogFragment.Builder(fragment.requireContext())
            .title(titleResId)
            .message(message)
            .positiveButton(R.string.ok)
            .show(manager, TAG_ERROR_MESSAGE_DIALOG)
    }

    private fun showRetryDialog(
        dismissProgress: Boolean,
        requestCode: Int?,
        @StringRes titleResId: Int,
        @StringRes messageResId: Int
    ) {
        if (dismissProgress) dismissProgress()
        requestCode?.let { failedRequestCodes.add(it) }
        // One dialog answers for every request that fails while it is up.
        if (isRetryDialogShown) return
        val manager = showableChildFragmentManager() ?: return

        AlertDialogFragment.Builder(fragment.requireContext())
            .title(titleResId)
            .message(messageResId)
            .positiveButton(R.string.retry)
            .negativeButton(R.string.cancel)
            .cancelable(false)
            .build()
            .also {
                it.setOnClickListener(this)
                it.show(manager, TAG_RETRY_DIALOG)
                isRetryDialogShown = true
            }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        val requestCodes = HashSet(failedRequestCodes)
        failedRequestCodes.clear()
        isRetryDialogShown = false
        if (which == DialogInterface.BUTTON_POSITIVE) {
            fragment.onRetryRequest(requestCodes)
        } else {
            fragment.onCancelRequest(requestCodes)
        }
    }

    /**
     * Shows the error under the text field of the [EditTextDialogFragment] shown under
     * [EditTextDialogFragment.TAG].
     */
    fun setEditDialogError(@StringRes errorResId: Int) {
        fragment.context?.let { setEditDialogError(it.getString(errorResId)) }
    }

    /**
     * A null [error] clears the error shown.
     */
    fun setEditDialogError(error: String?) {
        (getDialog(EditTextDialogFragment.TAG) as? EditTextDialogFragment)?.setError(error)
    }

    /**
     * The dialog shown under [tag] in the fragment's parent fragment manager, or null.
     */
    fun getDialog(tag: String): DialogFragment? =
        fragment.takeIf { it.isAdded }?.parentFragmentManager?.findFragmentByTag(tag) as? DialogFragment

    fun show(dialog: DialogFragment, tag: String = dialog.javaClass.simpleName) {
        val manager = fragment.takeIf { it.isAdded }?.parentFragmentManager?.takeUnless { it.isStateSaved } ?: return
        dialog.show(manager, tag)
    }

    fun dismiss(tag: String) {
        getDialog(tag)?.dismissAllowingStateLoss()
    }

    /**
     * Stays up until [hideNoInternetAvailableSnackbar].
     */
    fun showNoInternetAvailableSnackbar() {
        if (noInternetSnackbar?.isShownOrQueued == true) return
        val view = fragment.view ?: return
        noInternetSnackbar = ThemedSnackbar.DEFAULT
            .make(view, R.string.no_internet_connection, Snackbar.LENGTH_INDEFINITE)
            .also { it.show() }
    }

    fun hideNoInternetAvailableSnackbar() {
        noInternetSnackbar?.dismiss()
        noInternetSnackbar = null
    }

    /**
     * Takes over a retry dialog restored with the fragment, and the requests it answers for.
     */
    internal fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.getIntArray(STATE_FAILED_REQUEST_CODES)?.let { failedRequestCodes.addAll(it.toList()) }
        (childFragmentManager()?.findFragmentByTag(TAG_RETRY_DIALOG) as? AlertDialogFragment)?.let {
            it.setOnClickListener(this)
            isRetryDialogShown = true
        }
    }

    internal fun onSaveInstanceState(outState: Bundle) {
        outState.putIntArray(STATE_FAILED_REQUEST_CODES, failedRequestCodes.toIntArray())
    }

    /**
     * Null while the fragment is detached.
     */
    private fun childFragmentManager(): FragmentManager? =
        fragment.takeIf { it.isAdded }?.childFragmentManager

    /**
     * Null also once the fragment's state is saved, when no dialog can be shown any more.
     */
    private fun showableChildFragmentManager(): FragmentManager? =
        childFragmentManager()?.takeUnless { it.isStateSaved }

    companion object {
        private const val TAG_PROGRESS_DIALOG = "ErrorDialogHelper.PROGRESS"
        private const val TAG_RETRY_DIALOG = "ErrorDialogHelper.RETRY"
        private const val TAG_ERROR_MESSAGE_DIALOG = "ErrorDialogHelper.ERROR_MESSAGE"
        private const val STATE_FAILED_REQUEST_CODES = "ErrorDialogHelper.FAILED_REQUEST_CODES"
    }
}
