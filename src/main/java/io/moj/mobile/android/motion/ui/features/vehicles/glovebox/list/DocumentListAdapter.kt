/*
 * RecyclerView adapter that shows the documents of one parent category as plain rows or as
 * checkbox rows, or a single placeholder row when there are no documents. Items live in a private
 * mutable list that only this class edits: either whole via setItems, or one entry at a time,
 * replaced by a copy with a new isSelected. A long press tells the listener, marks that row
 * selected and reports the selected count. Turning isSelectMode off clears every selection.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.getDescriptionRes
import io.moj.motion.base.core.model.enums.getIconRes
import java.text.SimpleDateFormat
import kotlin.properties.Delegates

class DocumentListAdapter(
    val parentCategory: DocumentCategory,
    isSelectMode: Boolean,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created on the first bind that shows a date, then shared by both document row holders.
     */
    private val dateFormat: SimpleDateFormat by lazy { SimpleDateFormat() }

    /**
     * The callback runs after the new value is stored, so getItemViewType already sees it when the
     * notify rebuilds the rows. Setting the same value again does nothing. Leaving select mode
     * clears the flags through setItems, which notifies on its own before the notify below.
     */
    var isSelectMode: Boolean by Delegates.observable(isSelectMode) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            if (!newValue) {
                setItems(items.map {
                    if (it.isSelected) it.copy(isSelected = false) else it
                })
            }
            notifyDataSetChanged()
        }
    }

    private val _items = mutableListOf<DocumentListItem>()

    /**
     * A read-only view of _items, not a copy, so it reflects every later in-place change.
     */
    val items: List<DocumentListItem> get() = _items

    /**
     * Copies the entries into the adapter's own list, so later changes to the passed list itself
     * do not reach the adapter.
     */
    fun setItems(value: List<DocumentListItem>) {
        _items.clear()
        _items.addAll(value)
        notifyDataSetChanged()
    }

    private inner class DocumentViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val icon: ImageView = itemView.findViewById(R.id.icon)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val subtitleTextView: TextView = itemView.findViewById(R.id.txt_subtitle)
        private val date: TextView = itemView.findViewById(R.id.date)

        init {
            itemView.setOnClickListener {
                // Can be NO_POSITION while an update is pending, so the click is ignored then.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.onDocumentClicked(items[position])
            }
            itemView.setOnLongClickListener {
                // Read first: the listener starts select mode, whose notifyDataSetChanged leaves
                // adapterPosition unknown until the next layout.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnLongClickListener true
                listener.onDocumentLongPress()
                // Marks the row only after onDocumentLongPress, so the count reported below
                // includes it. For example, a long press on the second of three unselected rows
                // reports 1.
                _items[position] = _items[position].copy(isSelected = true)
                notifyDataSetChanged()
                listener.onDocumentsSelectionChanged(
                    _items.count { it.isSelected }
                )
                true
            }
        }

        fun bind() {
            // The position is read from the holder, which is valid while onBindViewHolder runs.
            val item = items[adapterPosition]
            icon.setImageResource(item.icon(parentCategory))
            title.isInvisible = !item.documentNameVisibility
            title.text = if (item.documentNameVisibility) item.documentName else null
            val subtitle = item.getSubtitle(itemView.context)
            subtitleTextView.isInvisible = subtitle == null
            subtitleTextView.text = subtitle
            date.isInvisible = !item.dateVisibility
            date.text = if (item.dateVisibility) item.formattedAddedDate(
                itemView.context,
                dateFormat
            ) else null
        }
    }

    private inner class NoDocumentsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val logo: ImageView = itemView.findViewById(R.id.logo)
        private val description: TextView = itemView.findViewById(R.id.description)

        fun display() {
            logo.setImageResource(parentCategory.getIconRes())
            description.setText(parentCategory.getDescriptionRes())
        }
    }

    private inner class DocumentSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val selector: CheckBox = itemView.findViewById(R.id.selector)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val subtitleTextView: TextView = itemView.findViewById(R.id.txt_subtitle)
        private val date: TextView = itemView.findViewById(R.id.date)

        init {
            // The checkbox takes no taps itself. A tap on the row flips it instead, and that fires
            // the change listener set in bind.
            selector.isClickable = false
            itemView.setOnClickListener {
                selector.isChecked = !selector.isChecked
            }
        }

        fun bind() {
            // Detach the listener while restoring the checked state
            selector.setOnCheckedChangeListener(null)

            val item = items[adapterPosition]
            selector.isChecked = item.isSelected
            title.isInvisible = !item.documentNameVisibility
            title.text = if (item.documentNameVisibility) item.documentName else null
            val subtitle = item.getSubtitle(itemView.context)
            subtitleTextView.isInvisible = subtitle == null
            subtitleTextView.text = subtitle
            date.isInvisible = !item.dateVisibility
            date.text = if (item.dateVisibility) item.formattedAddedDate(
                itemView.context,
                dateFormat
            ) else null
            // Attached only after the stored state is restored, so only user toggles reach _items.
            // No notify follows, since the checkbox already shows the new state. Checking two of
            // five rows reports 2.
            selector.setOnCheckedChangeListener { _, isChecked ->
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
                _items[position] = _items[position].copy(isSelected = isChecked)
                listener.onDocumentsSelectionChanged(
                    _items.count { it.isSelected }
                )
            }
        }
    }

    override fun getItemCount(): Int {
        // An empty list still yields one row, which holds the placeholder.
        return if (items.isNotEmpty()) items.size else 1
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on adapter state, never on position, so every row has the same
        // type at any moment.
        return if (items.isEmpty()) ITEM_TYPE_NO_DOCUMENTS
        else if (isSelectMode) ITEM_TYPE_DOCUMENT_SELECT else ITEM_TYPE_DOCUMENT
    }

    /**
     * Each view type is a layout id, so it is inflated directly before the matching holder is
     * chosen.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
            .let {
                when (viewType) {
                    ITEM_TYPE_DOCUMENT -> DocumentViewHolder(it)
                    ITEM_TYPE_DOCUMENT_SELECT -> DocumentSelectViewHolder(it)
                    ITEM_TYPE_NO_DOCUMENTS -> NoDocumentsViewHolder(it)
                    else -> error("Invalid view type")
                }
            }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DocumentViewHolder -> holder.bind()
            is DocumentSelectViewHolder -> holder.bind()
            is NoDocumentsViewHolder -> holder.display()
            else -> error("Invalid view type")
        }
    }

    /**
     * Callbacks from row clicks, long presses and checkbox changes. Selection counts are
     * recomputed over all items each time.
     */
    interface Listener {

        fun onDocumentClicked(item: DocumentListItem)

        fun onDocumentLongPress()

        fun onDocumentsSelectionChanged(documentsSelected: Int)
    }

    companion object {
        /**
         * Layout resource ids double as view types, which keeps them distinct and lets
         * onCreateViewHolder inflate them directly.
         */
        private val ITEM_TYPE_DOCUMENT_SELECT = R.layout.item_document_selectable
        private val ITEM_TYPE_DOCUMENT = R.layout.item_document
        private val ITEM_TYPE_NO_DOCUMENTS = R.layout.item_document_placeholder
    }
}
