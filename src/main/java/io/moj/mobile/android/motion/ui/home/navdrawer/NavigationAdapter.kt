/*
 * Shows NavigationItem entries as drawer rows in a RecyclerView and decides for each row whether
 * it can be tapped, based on the menu mode and the item's own flag. Taps go to the single
 * OnNavigationListener set through setOnNavigationListener; before that call, taps do nothing. A
 * separate list of items marked with an exclamation icon is kept alongside the items, and adding
 * or removing a mark rebinds every row.
 */
package io.moj.mobile.android.motion.ui.home.navdrawer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.extension.resolveColorAttr

class NavigationAdapter(private val context: Context, private var navigationItems: List<NavigationItem>, private val menu: Int) : RecyclerView.Adapter<NavigationAdapter.ItemViewHolder>() {
    private var listener: OnNavigationListener? = null
    private val exclamations = ArrayList<NavigationItem>()
    /**
     * Resolved once at construction, unlike the active colors, which are resolved on every bind.
     */
    private var inactiveColor: Int = context.resolveColorAttr(R.attr.bodyTextTwoColor)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_nav, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        onBindItem(holder, position)
    }

    private fun onBindItem(holder: ItemViewHolder, position: Int) {
        val item = navigationItems[position]

        // Holders are recycled, so every bind resets selection, clickable and enabled state and
        // the listener; without the else branch, a disabled row could stay tappable from an
        // earlier item.
        holder.itemView.isSelected = false
        // menu 2 enables every entry; menu 1 additionally enables DEVICES
        if (menu == 2 || item.activeInEmptyState ||
                (item == NavigationItem.DEVICES && menu == 1)) {
            // For example, with menu 1, DEVICES and ACCOUNT are enabled but NOTIFICATIONS is not;
            // with menu 0, only items whose activeInEmptyState is true, such as ACCOUNT, are
            // enabled.
            holder.itemView.isClickable = true
            holder.itemView.isEnabled = true
            holder.itemView.setOnClickListener {
                // adapterPosition is read at tap time rather than captured from position, so a
                // moved row reports its current item; NO_POSITION occurs while the holder is being
                // removed or before layout, and the tap is then ignored.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.onNavigationItemSelected(navigationItems[holder.adapterPosition])
            }

            holder.titleTextView.setTextColor(context.resolveColorAttr(item.activeTextAttrColorId))
        } else {
            holder.itemView.isClickable = false
            holder.itemView.isEnabled = false
            holder.itemView.setOnClickListener(null)

            holder.titleTextView.setTextColor(inactiveColor)
        }

        holder.titleTextView.text = item.formattedTitle(context)

        // exclamations is a list, not a set, so an item added twice needs two removals before its
        // icon disappears.
        if (exclamations.contains(item)) {
            holder.exclImageView.visibility = View.VISIBLE
        } else {
            holder.exclImageView.visibility = View.GONE
        }

        // An iconResId of 0 means no icon; every NavigationItem entry currently uses 0, so the
        // icon view stays hidden.
        if (item.iconResId != 0) {
            holder.iconImageView.setImageResource(item.iconResId)
            holder.iconImageView.visibility = View.VISIBLE
        } else {
            holder.iconImageView.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return navigationItems.size
    }

    fun addExclamation(item: NavigationItem) {
        exclamations.add(item)
        // The whole list is rebound because the item's position is not looked up.
        notifyDataSetChanged()

    }

    fun removeExclamation(item: NavigationItem) {
        exclamations.remove(item)
        notifyDataSetChanged()
    }

    internal fun setOnNavigationListener(listener: OnNavigationListener) {
        this.listener = listener
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val titleTextView: TextView
        internal val exclImageView: View
        internal val iconImageView: ImageView

        init {
            titleTextView = itemView.findViewById(R.id.txt_title) as TextView
            exclImageView = itemView.findViewById(R.id.img_exclamation)
            iconImageView = itemView.findViewById(R.id.img_icon) as ImageView
        }
    }

    interface OnNavigationListener {
        fun onNavigationItemSelected(item: NavigationItem)
    }
}
