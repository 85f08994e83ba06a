/*
 * Adapter delegate that claims NotificationOption items and inflates a check box row for each. On
 * a row tap, the view holder flips the item's flag, updates the check box and reports the item to
 * OnItemStateChangedListener. That listener (the adapter) clears any other row and forwards the
 * choice.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.adapterDelegate.AdapterDelegate
import io.moj.motion.base.core.adapterDelegate.ItemModel

class NotificationOptionAdapterDelegate(
    context: Context,
    private val selectListener: OnItemStateChangedListener
) : AdapterDelegate(context) {

    override fun isForViewType(item: ItemModel, position: Int): Boolean {
        return item is NotificationOption
    }

    /**
     * This layout id is only the view type key; onCreateViewHolder inflates the check box layout.
     */
    override fun getViewType() = R.layout.item_selector_radio

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return NotificationOptionViewHolder(
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.item_selector_check_box, parent, false), selectListener
        )
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: ItemModel, position: Int) {
        // These casts rely on isForViewType routing only NotificationOption items here.
        val vh = viewHolder as NotificationOptionViewHolder
        val data: NotificationOption = item as NotificationOption

        vh.bind(data)
    }

    class NotificationOptionViewHolder(
        view: View,
        private val listener: OnItemStateChangedListener
    ) : RecyclerView.ViewHolder(view) {
        private val checkBox = itemView.findViewById<CheckBox>(R.id.checkBox)
        private val titleTextView = itemView.findViewById<TextView>(R.id.txt_title)

        fun bind(data: NotificationOption) {
            titleTextView.text = data.title
            checkBox.isChecked = data.selected
            checkBox.setTag(R.id.tag_index)
            // A non-clickable check box leaves the tap to the row, so there is one toggle path.
            checkBox.isClickable = false
            // The click listener is replaced on every bind, so a recycled holder acts on its
            // current item.
            itemView.setOnClickListener {
                // Tapping a checked row unchecks it, even in single-selection mode.
                data.selected = !data.selected

                checkBox.isChecked = data.selected

                listener.onSelected(data)
            }
        }
    }

    interface OnItemStateChangedListener {
        fun onSelected(data: NotificationOption)
    }
}
