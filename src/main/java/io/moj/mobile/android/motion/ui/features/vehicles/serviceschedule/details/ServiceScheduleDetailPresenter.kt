/*
 * Binds the service schedule detail screen and passes its taps to a Listener. Assigning
 * `presentation` runs bind, which fills the condition label, hands the items to the list adapter,
 * and sets the checkbox and the receipt rows. The default initial value does not run bind, so the
 * views keep their layout state until the first assignment. The loading methods hide and restore
 * sections around an optional progress dialog.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.details

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.ErrorDialogHelper

import kotlin.properties.Delegates

internal class ServiceScheduleDetailPresenter(
    val root: View,
    val listener: Listener
) : View.OnClickListener {

    interface Listener {
        fun onComplete()
        fun onAddServiceReceipt()
        fun onViewServiceReceipt()
    }

    var presentation by Delegates.observable(
        ServiceScheduleDetailPresentation()
    ) { _, _, new ->
        bind(new)
    }

    private val serviceConditionTextView: TextView = root.findViewById(R.id.service_condition)
    private val servicesAdapter = ServiceScheduleDetailListAdapter()
    /**
     * The adapter is attached once here and reused; bind only replaces its list contents.
     */
    private val servicesListRecyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.services_list).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = servicesAdapter
    }
    private val completedCheckBox: CheckBox = root.findViewById(R.id.completed_checkbox)
    private val containerCompleted: View = root.findViewById(R.id.container_completed)
    private val containerAddServiceReceipt: View = root.findViewById(R.id.container_add_service_receipt)
    private val containerViewServiceReceipt: View = root.findViewById(R.id.container_view_service_receipt)

    /**
     * This runs after the property initializers above, so the containers are already looked up.
     * All three share this presenter as their click listener, and onClick tells them apart by view
     * id.
     */
    init {
        containerCompleted.setOnClickListener(this)
        containerAddServiceReceipt.setOnClickListener(this)
        containerViewServiceReceipt.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // A tap on the completed row does nothing when the interval is already completed, so
            // onComplete fires only for open intervals.
            R.id.container_completed -> if (!presentation.completed) listener.onComplete()
            R.id.container_add_service_receipt -> listener.onAddServiceReceipt()
            R.id.container_view_service_receipt -> listener.onViewServiceReceipt()
        }
    }

    /**
     * Once a document exists, the view-receipt row takes the place of the add-receipt row.
     */
    fun onDocumentAdded(documentId: String) {
        containerAddServiceReceipt.isVisible = false
        containerViewServiceReceipt.isVisible = true
    }

    private fun bind(presentation: ServiceScheduleDetailPresentation) {
        serviceConditionTextView.text = presentation.getServiceCondition(root.context)
        servicesAdapter.list = presentation.serviceItems
        completedCheckBox.isChecked = presentation.completed
        if (presentation.completed) {
            containerAddServiceReceipt.visibility = View.VISIBLE
            containerViewServiceReceipt.visibility = View.GONE
        } else {
            containerAddServiceReceipt.visibility = View.VISIBLE
            containerViewServiceReceipt.visibility = View.GONE
        }
    }

    fun setLoadingState(dialogHelper: ErrorDialogHelper?) {
        dialogHelper?.showProgress(R.string.loading)

        // isInvisible keeps the hidden views' layout space, so the screen does not reflow while
        // the progress dialog is showing.
        servicesListRecyclerView.isInvisible = true
        containerCompleted.isInvisible = true
        containerAddServiceReceipt.isInvisible = true
        containerViewServiceReceipt.isInvisible = true
    }

    fun disableLoadingState(dialogHelper: ErrorDialogHelper?) {
        dialogHelper?.dismissProgress()

        // This makes the list and the completed row visible again after setLoadingState. A null
        // dialogHelper skips only the dialog step.
        servicesListRecyclerView.isVisible = true
        containerCompleted.isVisible = true
    }
}
