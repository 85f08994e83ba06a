/*
 * Wires a view hierarchy to a PaymentMethodsAdapter. The constructor attaches the adapter to the
 * recycler with a linear layout and sends add-button clicks to the listener, which the adapter
 * also receives. Callers then push the list through update and the removal mode through
 * onRemoveState; the presenter keeps no copy of either.
 */
package io.moj.mobile.android.motion.ui.settings.payment.list

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.moj.mobile.android.motion.data.model.payment.PaymentMethod
import io.moj.mobile.android.motion.R

/**
 * The payment methods screen: the list, the text shown while it is empty and the add button.
 */
class PaymentMethodsPresenter(root: View, private val listener: PaymentMethodsAdapter.PaymentListListener) {

    private val adapter = PaymentMethodsAdapter(listener)
    private val emptyView: View = root.findViewById(R.id.txt_empty)
    private val fab: FloatingActionButton = root.findViewById(R.id.fab_add_payment_method)

    init {
        root.findViewById<RecyclerView>(R.id.payment_methods_recycler).apply {
            layoutManager = LinearLayoutManager(root.context)
            adapter = this@PaymentMethodsPresenter.adapter
        }
        fab.setOnClickListener { listener.onAddPaymentMethodClicked() }
    }

    fun update(paymentMethods: List<PaymentMethod>) {
        adapter.setMethods(paymentMethods)
        // The empty text is switched on each update: an empty list shows it and any other list
        // hides it.
        emptyView.visibility = if (paymentMethods.isEmpty()) View.VISIBLE else View.GONE
    }

    fun onRemoveState(isRemovable: Boolean, checkedItems: List<String>) {
        adapter.setRemovable(isRemovable, checkedItems)
    }

    fun showFab() = fab.show()

    fun hideFab() = fab.hide()
}
