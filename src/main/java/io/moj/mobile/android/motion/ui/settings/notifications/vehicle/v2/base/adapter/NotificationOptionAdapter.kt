/*
 * RecyclerView adapter for option rows that can keep at most one row checked when singleSelection
 * is true. Row taps come through the delegate's listener, and select() does the same for changes
 * made in code. In both paths, the option's data class equality decides which row index gets
 * refreshed.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.base.adapter

import android.content.Context

import io.moj.motion.base.core.adapterDelegate.RecyclerDelegationAdapter

class NotificationOptionAdapter(
    context: Context,
    private val singleSelection: Boolean = true,
    onSelected: ((NotificationOption) -> Unit)? = null
) : RecyclerDelegationAdapter(context) {
    /**
     * The option that currently holds the single selection; null until the first selection.
     */
    private var selectedOption: NotificationOption? = null

    init {
        addDelegate(
            NotificationOptionAdapterDelegate(
                context,
                object : NotificationOptionAdapterDelegate.OnItemStateChangedListener {
                    override fun onSelected(data: NotificationOption) {
                        if (singleSelection) {
                            toggleSelected(data)
                        } else {
                            // indexOf compares by value, so two options with the same title and
                            // state resolve to the first one's row.
                            notifyItemChanged(items.indexOf(data))
                        }
                        onSelected?.invoke(data)
                    }
                }
            )
        )
    }

    /**
     * Sets the flag and refreshes the row before releasing any previous selection in
     * single-selection mode.
     */
    fun select(data: NotificationOption) {
        data.selected = true
        notifyItemChanged(items.indexOf(data))

        if (singleSelection) {
            toggleSelected(data)
        }
    }

    /**
     * Example: with A selected, tapping B sets A.selected to false, refreshes A's row and stores
     * B. Tapping the stored option again changes nothing here.
     */
    private fun toggleSelected(data: NotificationOption) {
        if (selectedOption != data) {
            selectedOption?.let {
                it.selected = false
                notifyItemChanged(items.indexOf(it))
            }
            selectedOption = data
        }
    }
}
