package io.moj.motion.base.core.adapterDelegate

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose rows ([items]) are drawn by the added [AdapterDelegate]s: each row goes to
 * the first delegate, in the order added, that claims it.
 */
open class RecyclerDelegationAdapter(protected val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Turns a list of data into the adapter's rows. */
    interface Transform<T> {
        fun transform(items: List<T>): List<ItemModel>
    }

    private val delegates = mutableListOf<AdapterDelegate>()

    /** The rows shown. Callers that change it directly notify the change themselves. */
    val items: MutableList<ItemModel> = mutableListOf()

    fun addDelegate(delegate: AdapterDelegate) {
        delegates.add(delegate)
    }

    /** Replaces all rows and redraws the list. */
    @SuppressLint("NotifyDataSetChanged")
    open fun setItems(newItems: List<ItemModel>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = delegateFor(position).viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val delegate = delegates.firstOrNull { it.viewType == viewType }
            ?: throw IllegalStateException("No delegate for view type $viewType")
        return delegate.onCreateViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegateFor(position).onBindViewHolder(holder, items[position], position)
    }

    private fun delegateFor(position: Int): AdapterDelegate {
        val item = items[position]
        return delegates.firstOrNull { it.isForViewType(item, position) }
            ?: throw IllegalStateException("No delegate for ${item.javaClass.simpleName} at position $position")
    }
}
