package io.moj.motion.base.core

import android.os.Bundle
import android.view.View

/**
 * A [BaseFragment] that shows a [BaseVM]: while the view model loads, its progress dialog is up,
 * and an error it reports is shown once in the network error dialog.
 */
abstract class BaseMVVMFragment<VM : BaseVM> : BaseFragment() {

    abstract val viewModel: VM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        executeBindings(viewModel)
    }

    /**
     * Connects the view to [viewModel]. Runs once the view exists, so observers can use the view
     * lifecycle; subclasses that add their own observers call super.
     */
    open fun executeBindings(viewModel: VM) {
        viewModel.progressMessage.observe(viewLifecycleOwner) { message ->
            if (message != null) showProgress(message) else dismissProgress()
        }
        viewModel.failure.observe(viewLifecycleOwner) { failure ->
            if (failure != null) {
                dialogHelper?.showNetworkError(true)
                viewModel.onFailureShown()
            }
        }
    }

    fun showProgress(message: String) {
        dialogHelper?.showProgress(message)
    }

    fun dismissProgress() {
        dialogHelper?.dismissProgress()
    }
}
