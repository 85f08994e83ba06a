/*
 * Shows a fixed list of document categories as rows with an icon and a title, and passes taps to
 * the Listener. Each ViewHolder registers itself as the click listener for its row. Both binding
 * and clicking read the holder's current adapter position rather than a stored position, so they
 * always index the adapter's items list.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.getIconRes
import io.moj.motion.base.core.model.enums.title

class DocumentSubcategoriesAdapter(
    private val items: List<DocumentCategory>,
    private val listener: Listener
) : RecyclerView.Adapter<DocumentSubcategoriesAdapter.ViewHolder>() {

    interface Listener {
        fun onMenuItemClick(item: DocumentCategory)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * The views are looked up on first use and then cached, so repeated binds of a recycled
         * holder skip findViewById.
         */
        private val icon: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.menu_item_icon)
        }
        private val title: TextView by lazy {
            itemView.findViewById<TextView>(R.id.menu_item_title)
        }

        fun bind() {
            // At bind time adapterPosition matches the position passed to onBindViewHolder, so
            // this reads the row being bound.
            val menuItem = items[adapterPosition]
            icon.setImageResource(getIconRes(menuItem))
            title.text = menuItem.title(itemView.context)
        }

        override fun onClick(v: View?) {
            val position = adapterPosition
            // NO_POSITION (-1) arises for a holder that has been removed or is waiting for layout;
            // the check stops the list from being read at -1.
            if (position != RecyclerView.NO_POSITION) listener.onMenuItemClick(items[position])
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_subcategory, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind()
    }
}
