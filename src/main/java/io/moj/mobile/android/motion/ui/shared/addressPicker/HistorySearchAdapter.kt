/*
 * Shows search-history entries in a RecyclerView with two row types: entry rows and one trailing
 * "more" row. setHistoryState switches between the collapsed and expanded views.
 * setHistoryAddresses swaps in new contents. Both redraw the whole list. hasMoreRow and shownCount
 * are derived from the state and the list size, and getItemCount, getItemViewType and
 * onBindViewHolder all depend on them. Clicks go to the two listeners, which may be null.
 */
package io.moj.mobile.android.motion.ui.shared.addressPicker

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.PlaceWrapper
import java.util.concurrent.LinkedBlockingDeque

/**
 * The recent searches of an address picker, newest first. Collapsed, it shows the first
 * [COLLAPSED_COUNT] entries and a "more" row when there are others; expanded, it shows them all.
 */
class HistorySearchAdapter(
    private val context: Context,
    history: List<HistorySearchable>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class HistoryState {
        COLLAPSED,
        EXPANDED
    }

    interface OnHistoryItemClicked {
        fun onAddressItemClicked(historySearchable: HistorySearchable)
    }

    interface OnMoreItemClicked {
        fun onMoreItemClicked(view: View)
    }

    /**
     * A private copy, so later changes to the caller's list are not seen; only setHistoryAddresses
     * changes the contents.
     */
    private val history = history.toMutableList()
    private var state = HistoryState.COLLAPSED
    private var onHistoryItemClicked: OnHistoryItemClicked? = null
    private var onMoreItemClicked: OnMoreItemClicked? = null

    fun setOnHistoryItemClickedListener(listener: OnHistoryItemClicked?) {
        onHistoryItemClicked = listener
    }

    fun setOnMoreItemClickedListener(listener: OnMoreItemClicked?) {
        onMoreItemClicked = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setHistoryAddresses(addresses: LinkedBlockingDeque<HistorySearchable>) {
        history.clear()
        history.addAll(addresses)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setHistoryState(state: HistoryState) {
        this.state = state
        notifyDataSetChanged()
    }

    /**
     * Worked example with 5 entries while collapsed: the more row is shown, 3 entries are shown
     * and the item count is 4. With 3 entries there is no more row and the count is 3. Expanded
     * with 5 entries, the count is 5.
     */
    private val hasMoreRow: Boolean
        get() = state == HistoryState.COLLAPSED && history.size > COLLAPSED_COUNT

    private val shownCount: Int
        get() = if (hasMoreRow) COLLAPSED_COUNT else history.size

    override fun getItemCount(): Int = shownCount + if (hasMoreRow) 1 else 0

    /**
     * Only the last position, reached only while hasMoreRow is true, gets the more-row type.
     */
    override fun getItemViewType(position: Int): Int =
        if (position < shownCount) VIEW_TYPE_ITEM else VIEW_TYPE_MORE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_ITEM) {
            ItemViewHolder(inflater.inflate(R.layout.item_history_search, parent, false))
        } else {
            MoreViewHolder(inflater.inflate(R.layout.item_history_more, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                // Item holders are bound only below shownCount, so this index is always within the
                // list.
                val item = history[position]
                when (item) {
                    is PlaceWrapper -> {
                        holder.titleTextView.text = item.name
                        holder.subtitleTextView.text = item.fullAddress
                    }
                    is HistoryGasStation -> {
                        holder.titleTextView.text = item.name
                        holder.subtitleTextView.text = item.address
                    }
                    else -> {
                        holder.titleTextView.text = null
                        holder.subtitleTextView.text = null
                    }
                }
                // Checks the text that was just set, so a null or empty address hides the subtitle
                // line.
                holder.subtitleTextView.visibility = if (holder.subtitleTextView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                // The listener is read when the click happens, so setting a new one later takes
                // effect without rebinding.
                holder.itemView.setOnClickListener { onHistoryItemClicked?.onAddressItemClicked(item) }
            }
            is MoreViewHolder -> {
                holder.titleTextView.text = context.getString(R.string.address_picker_history_more)
                // Passes the clicked row view, for example to anchor something to it.
                holder.itemView.setOnClickListener { onMoreItemClicked?.onMoreItemClicked(it) }
            }
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.txt_title)
        val subtitleTextView: TextView = view.findViewById(R.id.txt_subtitle)
    }

    class MoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.txt_title)
    }

    companion object {
        /**
         * Public, so callers can tell when the more row will appear.
         */
        const val COLLAPSED_COUNT = 3
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_MORE = 1
    }
}
