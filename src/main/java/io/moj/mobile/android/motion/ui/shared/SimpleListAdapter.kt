/*
 * Backs a ListView of strings drawn as radio-button rows, and tracks at most one selected value.
 * setList replaces both the contents and the selection. Each getView tags its row with its
 * position and registers the adapter as the row's click listener. A tap then looks up the string
 * at that position, stores it as selectedItem and redraws every row.
 */
package io.moj.mobile.android.motion.ui.shared

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import io.moj.mobile.android.motion.R

class SimpleListAdapter(private val context: Context, @ColorInt private val onColor: Int) : BaseAdapter(), View.OnClickListener {

    private val itemList = mutableListOf<String>()
    var selectedItem: String? = null
        private set

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position) as String

        // Recycled rows are reused, but a new ItemViewHolder is made on every call, so
        // findViewById runs each time.
        val root = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_radio_button, parent, false)
        val holder = ItemViewHolder(root)
        holder.titleTextView.text = item
        // Selection is matched by value, so if the list holds duplicate strings and one of them is
        // chosen, every copy shows as checked.
        if (item == selectedItem) {
            holder.radioIcon.setImageResource(R.drawable.ic_radio_button_checked_black_24dp)
            holder.radioIcon.setColorFilter(onColor)
        } else {
            holder.radioIcon.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
            holder.radioIcon.setColorFilter(ContextCompat.getColor(root.context, R.color.slate_grey))
        }
        holder.root.setTag(R.id.tag_index, position)
        holder.root.setOnClickListener(this)
        return holder.root
    }

    override fun getItem(position: Int) = itemList[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getCount() = itemList.size

    override fun onClick(v: View) {
        val index = v.getTag(R.id.tag_index) as Int
        // Tapping the row that is already selected does nothing, which avoids a needless redraw.
        if (selectedItem != itemList[index]) {
            selectedItem = itemList[index]
            notifyDataSetChanged()
        }
    }

    fun setList(list: List<String>, selectedItem: String? = null) {
        itemList.clear()
        itemList.addAll(list)
        this.selectedItem = selectedItem
        notifyDataSetChanged()
    }

    class ItemViewHolder(val root: View) {
        val titleTextView: TextView = root.findViewById(R.id.txt_title)
        val radioIcon: ImageView = root.findViewById(R.id.ic_radio_button)
    }

}
