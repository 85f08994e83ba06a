/*
 * Binds a list of payment methods to rows and, in remove mode, tracks which rows are checked by
 * method id. setMethods replaces the data, and setRemovable switches the mode and reseeds the
 * checked set; both redraw every row. Checkbox and row taps are reported to the
 * PaymentListListener, and the checked set is updated before the listener hears of a change.
 */
package io.moj.mobile.android.motion.ui.settings.payment.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.payment.PaymentMethod

/**
 * The payment methods, one per row. In remove mode each row has a checkbox.
 */
class PaymentMethodsAdapter(private val listener: PaymentListListener) :
    RecyclerView.Adapter<PaymentMethodsAdapter.ViewHolder>() {

    interface PaymentListListener {
        fun onItemClicked(method: PaymentMethod)
        fun onItemCheckBoxClicked(method: PaymentMethod, isSelected: Boolean)
        fun onAddPaymentMethodClicked()
    }

    private var methods: List<PaymentMethod> = emptyList()
    private var removable = false
    /**
     * Checks are keyed by id rather than position, so they stay with the right method when
     * setMethods supplies a reordered list.
     */
    private val checkedIds = HashSet<String>()

    fun setMethods(methods: List<PaymentMethod>) {
        this.methods = methods
        notifyDataSetChanged()
    }

    fun setRemovable(removable: Boolean, checkedIds: Collection<String>) {
        this.removable = removable
        this.checkedIds.clear()
        // The ids are copied into this set, so later changes to the passed collection do not reach
        // the adapter.
        this.checkedIds.addAll(checkedIds)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.txt_payment_method)
        private val checkBox: CheckBox = itemView.findViewById(R.id.check_payment_method)

        fun bind(method: PaymentMethod) {
            name.text = itemView.context.getString(
                R.string.payment_method_description, method.brand ?: "", method.last4 ?: ""
            )
            // The listener is detached before isChecked is set, so binding a recycled row does not
            // fire the previous row's listener and report a change nobody made.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.visibility = if (removable) View.VISIBLE else View.GONE
            checkBox.isChecked = method.id in checkedIds
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                method.id?.let { if (isChecked) checkedIds.add(it) else checkedIds.remove(it) }
                listener.onItemCheckBoxClicked(method, isChecked)
            }
            itemView.setOnClickListener {
                // In remove mode, a row tap toggles the checkbox, which fires the listener above,
                // so both tap targets behave the same.
                if (removable) checkBox.toggle() else listener.onItemClicked(method)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_payment_method, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(methods[position])

    override fun getItemCount() = methods.size
}
