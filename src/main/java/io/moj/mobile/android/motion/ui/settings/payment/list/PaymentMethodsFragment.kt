/*
 * Lists the user's payment methods, lets them mark several for deletion, and opens the screen for
 * adding a new one. Each resume resets a DataSyncStateMachine, shows the refresh spinner, and
 * reloads cached PaymentMethod rows through a loader. It also requests the list from the server
 * through a DataPersistingCallback, so the spinner stops only after both sources have reported.
 * Deletion runs from the contextual action bar through a confirmation dialog, whose result returns
 * via onActivityResult. It then sends one delete request per checked id and counts down an atomic
 * counter before a single snackbar and a refetch.
 */
package io.moj.mobile.android.motion.ui.settings.payment.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.view.ActionMode
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.response.DataResponse
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.loader.ListLoader
import io.moj.mobile.android.motion.data.model.payment.PaymentMethod
import io.moj.mobile.android.motion.ui.settings.payment.addupdate.PaymentAddUpdateActivity
import io.moj.mobile.android.motion.ui.shared.DataSyncStateMachine
import io.moj.mobile.android.motion.ui.shared.ThemedSnackbar
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.mobile.module.utility.android.view.SwipeRefreshLayoutUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.util.DialogUtils

import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger

import org.koin.android.ext.android.getKoin

import retrofit2.Call
import retrofit2.Response

class PaymentMethodsFragment : PaymentFragment(), PaymentMethodsAdapter.PaymentListListener, ActionMode.Callback, View.OnClickListener {

    /**
     * Ignores a null result. Otherwise it tells the sync state whether the database had any rows,
     * hands the list to the presenter and stops the spinner if the server side has also finished.
     */
    private val paymentMethodsLoaderCallbacks = object : LoaderManager.LoaderCallbacks<MutableList<PaymentMethod>?> {
        // The fragment must be attached here because of context!!, and the ListLoader is cast to
        // the declared loader type.
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<MutableList<PaymentMethod>?> = ListLoader(context!!, PaymentMethod::class.java) as Loader<MutableList<PaymentMethod>?>

        override fun onLoaderReset(loader: Loader<MutableList<PaymentMethod>?>) {}

        override fun onLoadFinished(loader: Loader<MutableList<PaymentMethod>?>, data: MutableList<PaymentMethod>?) {
            data?.let {
                syncState.loadedFromDatabase(it.isNotEmpty())
                onPaymentMethodsLoaded(it)
                updateLoadingStatus()
            }
        }
    }
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Number of checked ids shown in the action bar title; onDelete resets it to the request count
     * so the final snackbar can report it.
     */
    private var numRemoved: Int = 0
    private var contextualActionBar: ActionMode? = null
    /**
     * Ids of the payment methods marked for removal, in the order they were checked.
     */
    private val checkedItems = LinkedList<String>()
    private lateinit var paymentMethodsPresenter: PaymentMethodsPresenter
    private lateinit var root: View
    /**
     * Delete requests still awaiting a successful response; it is atomic because each request has
     * its own callback.
     */
    private val counterRemove = AtomicInteger(0)
    private val syncState = DataSyncStateMachine()

    override fun getBackTappedEvent(): Event =
        Event.PAYMENT_BACK_TAPPED

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_payment_methods_layout, container, false)
        swipeRefreshLayout = root.findViewById(R.id.refresh_layout)
        SwipeRefreshLayoutUtils.setColorScheme(swipeRefreshLayout)

        paymentMethodsPresenter = PaymentMethodsPresenter(root, this)

        return root
    }

    override fun onResume() {
        super.onResume()
        // After the fragment is recreated, a resumed confirmation dialog is pointed back at this
        // instance so its result reaches onActivityResult.
        parentFragmentManager.findFragmentByTag(TAG_REMOVAL_CONFIRMATION_DIALOG)?.takeIf { it.isResumed }?.run {
            setTargetFragment(this@PaymentMethodsFragment, REQUEST_CODE_REMOVE_PAYMENT_METHOD)
        }

        // Resetting before both loads start means isDataFullySynced begins false on every resume.
        syncState.reset()
        SwipeRefreshLayoutUtils.startRefreshing(swipeRefreshLayout)
        // restartLoader rather than initLoader forces a fresh database read each time the screen
        // resumes.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_PAYMENT_METHODS, Bundle.EMPTY, paymentMethodsLoaderCallbacks)
        getPaymentMethods()
    }

    override fun getScreenTitle(): String = getString(R.string.payment_methods_screen_title)

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.menu_delete, menu)
        // Taps on the delete item's custom view go to onClick, because onActionItemClicked handles
        // nothing and returns false.
        menu.findItem(R.id.delete).actionView.setOnClickListener(this)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false

    override fun onDestroyActionMode(mode: ActionMode) {
        //remove all marks
        onRemoveState(false)
        contextualActionBar = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The snackbar appears only when the add screen returned OK and reports that a payment
            // method was actually added.
            REQUEST_CODE_ADD_CARD -> if (resultCode == Activity.RESULT_OK && PaymentAddUpdateActivity.isResultOkPaymentAddedResult(data)) {
                ThemedSnackbar.DEFAULT.make(root, R.string.payment_credit_card_save_snackbar_message, Snackbar.LENGTH_LONG).show()
            }
            // A positive answer in the confirmation dialog shows progress and issues the delete
            // requests.
            REQUEST_CODE_REMOVE_PAYMENT_METHOD -> if (resultCode == Activity.RESULT_OK) {
                dialogHelper?.showProgress(R.string.payment_deleting_progress_msg)
                onDelete()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_delete) {
            if (SanityUtils.isEmpty(checkedItems)) {
                trackEvent(Event.PAYMENT_EDIT_DELETE_TAPPED)
                Toast.makeText(context, getString(R.string.payment_nothing_selection_msg), Toast.LENGTH_LONG).show()
            } else {
                showDeleteConfirmationDialog()
            }
        }
    }

    override fun onItemClicked(method: PaymentMethod) {
        with(paymentActivity) {
            // A tap returns the method's id to the activity only in select mode; otherwise it does
            // nothing.
            if (isSelectMode) {
                onPaymentMethodSelected(method.id!!)
            }
        }
    }

    override fun onItemCheckBoxClicked(method: PaymentMethod, isSelected: Boolean) {
        if (isSelected) {
            checkedItems.add(method.id!!)
            numRemoved++
        } else {
            // The count drops only if the id was really in the list. For example, checking A and B
            // gives 2, and unchecking an unlisted C keeps it at 2.
            val removed = checkedItems.remove(method.id)
            if (removed) {
                numRemoved--
            }
        }

        contextualActionBar?.title = getString(R.string.payment_selection_text, numRemoved)
    }

    override fun onAddPaymentMethodClicked() {
        // Any open selection mode ends before the add screen opens, so no marks remain when the
        // user returns.
        finishActionMode()
        trackEvent(Event.PAYMENT_ADD_PAYMENT_METHOD_TAPPED)
        startActivityForResult(PaymentAddUpdateActivity.newIntentForAddPaymentMethod(requireContext()), REQUEST_CODE_ADD_CARD)
    }

    private fun onPaymentMethodsLoaded(paymentMethodList: List<PaymentMethod>) {
        dialogHelper?.dismissProgress()
        paymentMethodsPresenter.update(paymentMethodList)
        // The remove menu is enabled only when at least one payment method exists.
        paymentActivity.setRemoveMenuAvailability(!SanityUtils.isEmpty(paymentMethodList))
    }

    private fun updateLoadingStatus() {
        // The spinner stays visible until the sync state reports that both the database and the
        // server have finished.
        if (syncState.isDataFullySynced) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun onRequestFailure() {
        Log.d(this.TAG, "onRequestFailure")
        dialogHelper!!.dismissProgress()
    }

    /**
     * Passing true starts selection mode and hides the FAB. Passing false clears the marks first,
     * so the presenter always receives the current, possibly emptied, checkedItems.
     */
    fun onRemoveState(isRemovable: Boolean) {
        if (!isRemovable) {
            finishActionMode()
        } else {
            startActionMode()
        }
        paymentMethodsPresenter.onRemoveState(isRemovable, checkedItems)
    }

    private fun finishActionMode() {
        paymentMethodsPresenter.showFab()
        numRemoved = 0
        checkedItems.clear() //no elements marked
        contextualActionBar?.finish()
        contextualActionBar = null
    }

    /**
     * Add ActionMode if necessary: first mark is set up
     */
    private fun startActionMode() {
        paymentMethodsPresenter.hideFab()
        // This guard keeps a second mark from starting another action mode; the title starts at a
        // count of 0.
        if (contextualActionBar == null) {
            contextualActionBar = paymentActivity.startSupportActionMode(this)
            contextualActionBar?.title = getString(R.string.payment_selection_text, 0)
        }
    }

    private fun showDeleteConfirmationDialog() {
        // Targeting this fragment with REQUEST_CODE_REMOVE_PAYMENT_METHOD routes the dialog's
        // answer to onActivityResult.
        val fragment = DialogUtils.newConfirmationDialog(
                requireContext(),
                R.string.payment_delete_confirmation_title,
                getString(R.string.payment_delete_confirmation_msg),
                getString(R.string.remove),
                getString(R.string.cancel))
                .target(this, REQUEST_CODE_REMOVE_PAYMENT_METHOD)
                .build()
        dialogHelper?.show(fragment, TAG_REMOVAL_CONFIRMATION_DIALOG)
    }

    fun onDelete() {
        numRemoved = checkedItems.size
        // The counter is set before any request is enqueued, so an early response cannot count
        // down from a stale value.
        counterRemove.set(numRemoved)
        for (paymentMethodId in checkedItems) {
            // One request is sent per checked id, each with its own callback holding only a weak
            // reference to this fragment.
            getKoin().get<MojioClient>().servicesApi!!.deletePaymentMethod(paymentMethodId).enqueue(DeletePaymentCallback(this))
        }
    }

    private fun onDeleteResponseSuccessful() {
        counterRemove.decrementAndGet()
        // Only the last success reaches zero. With three ids the counter goes 3, 2, 1, 0, and the
        // third success shows "3" in the snackbar.
        if (counterRemove.toInt() == 0) {
            ThemedSnackbar.DEFAULT.make(root, getString(R.string.payment_payment_method_removed_snackbar_message,
                    numRemoved,
                    resources.getQuantityString(R.plurals.payment_methods, numRemoved)), Snackbar.LENGTH_LONG).show()
            // This runs after the snackbar text is built, because onRemoveState(false) resets
            // numRemoved to zero.
            onRemoveState(false) //deleting mode down

            getPaymentMethods()
        }
    }

    private fun getPaymentMethods() {
        // The server list is wrapped so its result is persisted, with
        // withDelete(PaymentMethod::class.java) configured on the wrapper.
        getKoin().get<MojioClient>().servicesApi!!.getPaymentMethods().enqueue(
                DataPersistingCallback.wrap(requireContext(), GetPaymentMethods(this)).withDelete(PaymentMethod::class.java)
        )
    }

    /**
     * A weak parent reference lets a pending request outlive the fragment, and responses are acted
     * on only while it is resumed.
     */
    private class DeletePaymentCallback(parent: PaymentMethodsFragment) : LoggingCallback<Void>(parent.context, parent.TAG) {
        internal var parentRef = WeakReference(parent)

        override fun onCallbackResponse(call: Call<Void>, response: Response<Void>) {
            parentRef.get()?.run {
                if (isResumed) {
                    if (response.isSuccessful) {
                        onDeleteResponseSuccessful()
                    } else {
                        // Any failed delete zeroes the counter and offers a retry instead of the
                        // success snackbar.
                        counterRemove.set(0)
                        dialogHelper?.showRetryError(true)
                    }
                }
            }
        }

        // failure
        override fun onCallbackFailure(call: Call<Void>, throwable: Throwable) {
            Log.d(this.TAG, "onDeletionFailure")
            parentRef.get()?.run {
                if (isResumed) {
                    counterRemove.set(0)
                    dialogHelper?.showRetryError(true)
                }
            }
        }
    }

    private class GetPaymentMethods(parent: PaymentMethodsFragment)
        : DataPersistingCallback<DataResponse<PaymentMethod>>(parent.context, TAG, "GetPaymentMethods") {
        var parentRef = WeakReference(parent)

        override fun onCallbackResponse(call: Call<DataResponse<PaymentMethod>>, response: Response<DataResponse<PaymentMethod>>) {
            parentRef.get()?.run {
                if (isResumed) {
                    dialogHelper?.dismissProgress()
                    if (response.isSuccessful) {
                        // The server counts as having data only when the body holds a non-empty
                        // list; a null body counts as empty.
                        syncState.loadedFromServer(response.body()?.data?.isNotEmpty() ?: false)
                        updateLoadingStatus()
                    } else {
                        // Even a failed request is reported as a finished server load, so the
                        // spinner can stop.
                        syncState.loadedFromServer(false)
                        updateLoadingStatus()
                        onRequestFailure()
                    }
                }
            }
        }

        override fun onCallbackFailure(call: Call<DataResponse<PaymentMethod>>, throwable: Throwable) {
            parentRef.get()?.run {
                if (isResumed) {
                    dialogHelper?.dismissProgress()
                    syncState.loadedFromServer(false)
                    updateLoadingStatus()
                    onRequestFailure()
                }
            }
        }
    }

    companion object {
        private val TAG = PaymentMethodsFragment::class.java.name
        /**
         * The loader id and the request codes belong to separate namespaces. The two request codes
         * only need to differ from each other inside onActivityResult.
         */
        private const val LOADER_ID_PAYMENT_METHODS = 0
        private const val REQUEST_CODE_ADD_CARD = 0
        private const val REQUEST_CODE_REMOVE_PAYMENT_METHOD = 1
        private const val TAG_REMOVAL_CONFIRMATION_DIALOG = "TAG_REMOVAL_CONFIRMATION_DIALOG"

        fun newArguments() = Bundle()
    }
}
