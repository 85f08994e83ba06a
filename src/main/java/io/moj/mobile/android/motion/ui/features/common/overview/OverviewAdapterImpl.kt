/*
 * Shows overview menu entries as square icon-and-title cells in a RecyclerView, using the items,
 * context and clickListener it gets from BaseOverviewAdapter. onCreateViewHolder inflates a cell.
 * onBindViewHolder hands the DecoratedItem to the holder, then sets the cell's side padding from
 * the total item count plus the padding field, which OverviewPresenter writes. Clicks go from each
 * holder to the shared listener with only the adapter position filled in.
 */
package io.moj.mobile.android.motion.ui.features.common.overview

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.extension.resolveColorAttr

import kotlin.math.roundToInt

class OverviewAdapterImpl(
    context: Context,
    clickListener: AdapterView.OnItemClickListener
) : BaseOverviewAdapter<OverviewAdapterImpl.DecoratedItemHolder>(context, clickListener) {

    /**
     * Extra pixels added to each side of every cell on top of the count-based padding;
     * OverviewPresenter sets it to 16 or 0, and a cell only picks up a new value when it is bound
     * again.
     */
    override var padding: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DecoratedItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_overview_icon_text_square,
                parent, false
        )
        return DecoratedItemHolder(view, clickListener)
    }

    override fun onBindViewHolder(holder: DecoratedItemHolder, position: Int) {
        // The cast requires every entry in items to be a DecoratedItem; any other type throws
        // ClassCastException.
        val decoratedItem = items[position] as DecoratedItem
        holder.bind(context, decoratedItem, items.size)

        updatePadding(holder, items.size)
    }

    private fun updatePadding(viewHolder: RecyclerView.ViewHolder, itemsSize: Int) {
        // Two and four items get the enlarged per-side padding, which matches the two-column case
        // in OverviewPresenter.setPadding; every other count uses the normal padding. For example,
        // 4 items with padding 16 give each side the enlarged dimension plus 16.
        val horizontalPadding = if (itemsSize == 4 || itemsSize == 2) {
            context.resources.getDimension(R.dimen.overview_item_padding_enlarged).roundToInt()
        } else {
            context.resources.getDimension(R.dimen.overview_item_padding_normal).roundToInt()
        }
        with (viewHolder.itemView) {
            // Only left and right are replaced; top and bottom keep the values the view already
            // has.
            setPadding(
                    horizontalPadding + padding,
                    paddingTop,
                    horizontalPadding + padding,
                    paddingBottom
            )
        }
    }

    class DecoratedItemHolder(
        itemView: View,
        private val clickListener: AdapterView.OnItemClickListener?
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val iconView: ImageView = itemView.findViewById(R.id.item_decorated_icon)
        private val titleTextView: TextView = itemView.findViewById(R.id.item_decorated_title)

        override fun onClick(v: View?) {
            // Ignores clicks that arrive while the holder has no adapter position, for example
            // while it is being removed.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                // Parent and view are null and id is 0, so a listener can use only the position.
                clickListener?.onItemClick(null, null, adapterPosition, 0 /** no use */)
            }
        }

        fun bind(context: Context, decoratedItem: DecoratedItem, itemsSize: Int) {
            // Fuel items get a two-layer icon; all other types use the tinted foreground alone.
            // The !! throws if a resource id yields no drawable.
            if (decoratedItem.itemType == OverviewStatusItemType.Fuel) {
                configureFuelIconDrawable(context, decoratedItem)
            } else {
                val icon =
                        ContextCompat.getDrawable(
                                context,
                                decoratedItem.foregroundIconResId
                        )!!
                // iconColorResId is resolved as a theme attribute through resolveColorAttr, not
                // read as a plain color resource.
                icon.setTint(context.resolveColorAttr(decoratedItem.iconColorResId))
                iconView.setImageDrawable(icon)
            }
            titleTextView.setText(decoratedItem.titleRes)
            titleTextView.contentDescription = decoratedItem.descriptionForAccessibility

            // The listener is set again on each bind, so clicks on a reused view reach this
            // holder's onClick.
            itemView.setOnClickListener(this)
        }

        private fun configureFuelIconDrawable(context: Context, decoratedItem: DecoratedItem) {
            val background =
                    ContextCompat.getDrawable(
                            context,
                            decoratedItem.backgroundIconResId
                    )!!
            val foreground =
                    ContextCompat.getDrawable(
                            context,
                            decoratedItem.foregroundIconResId
                    )!!
            foreground.setTint(context.resolveColorAttr(decoratedItem.iconColorResId))
            // The background is drawn first and the tinted foreground on top of it; the background
            // keeps its own colors.
            val layerDrawable = LayerDrawable(arrayOf(background, foreground))
            iconView.setImageDrawable(layerDrawable)
        }
    }
}
