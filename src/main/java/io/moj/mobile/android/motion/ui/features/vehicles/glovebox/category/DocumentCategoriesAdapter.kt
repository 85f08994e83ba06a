/*
 * Shows a list of document categories in a RecyclerView, one row per category, and reports the
 * category of a tapped row back through a listener. Each holder finds its category by its own
 * adapter position, both when binding and when clicked, so the list must match what the
 * RecyclerView currently shows.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.iconRes
import io.moj.motion.base.core.model.enums.title

class DocumentCategoriesAdapter(
    val items: List<DocumentCategory>,
    private val listener: Listener
) : RecyclerView.Adapter<DocumentCategoriesAdapter.ViewHolder>() {

    /**
     * Implemented by the hosting screen, which receives the category of the tapped row.
     */
    interface Listener {

        fun onMenuItemClick(category: DocumentCategory)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_glovebox_landing_menu,
                parent,
                false
            )
        )

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind()
    }

    /**
     * Inner so that holders can read the adapter's items and listener directly.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // A click can arrive when the holder is no longer attached to a row, and then the
                // position is NO_POSITION (-1), which would be out of range for items.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) listener.onMenuItemClick(items[position])
            }
        }

        fun bind() {
            // Reads the holder's adapter position rather than the position passed to
            // onBindViewHolder; the result is the same index into items.
            val item = items[adapterPosition]

            itemView.findViewById<TextView>(R.id.title).text = item.title(itemView.context)
            itemView.findViewById<AppCompatImageView>(R.id.icon).setImageResource(item.iconRes)
            // The icon is tinted with the colour from the theme's gloveBoxIconColor attribute on
            // every bind.
            itemView.findViewById<AppCompatImageView>(R.id.icon)
                .setColorFilter(itemView.context.resolveColorAttr(R.attr.gloveBoxIconColor))
        }
    }
}
