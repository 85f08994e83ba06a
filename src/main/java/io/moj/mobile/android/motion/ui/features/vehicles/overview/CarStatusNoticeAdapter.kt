package io.moj.mobile.android.motion.ui.features.vehicles.overview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R

/**
 * The rows of a car status notice list (such as recalls): a title, a description and a date per
 * item. Subclasses say what each item shows; a row tap is reported by position.
 */
abstract class CarStatusNoticeAdapter<T>(protected val context: Context) :
    RecyclerView.Adapter<CarStatusNoticeAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClicked(position: Int)
    }

    private val items = ArrayList<T>()
    private var onItemClickListener: OnItemClickListener? = null

    abstract fun getTitle(item: T): String?

    abstract fun getDescription(item: T): String?

    /**
     * The date shown for the item, or null to show none.
     */
    abstract fun getDate(item: T): String?

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    /**
     * Replaces the items; the caller notifies the change.
     */
    fun setItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
    }

    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_car_status_notice, parent, false)
        return ViewHolder(view).also { holder ->
            view.setOnClickListener {
                holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                    ?.let { onItemClickListener?.onItemClicked(it) }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = getTitle(item)
        holder.description.text = getDescription(item)
        val date = getDate(item)
        holder.date.text = date
        holder.date.visibility = if (date == null) View.GONE else View.VISIBLE
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.txt_title)
        val description: TextView = itemView.findViewById(R.id.txt_subtitle)
        val date: TextView = itemView.findViewById(R.id.txt_date)
    }
}
