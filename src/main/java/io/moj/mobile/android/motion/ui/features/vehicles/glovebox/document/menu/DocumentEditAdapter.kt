/*
 * Shows a document's menu items as editable rows in a RecyclerView. Each item's class picks a
 * ViewType, and the ViewType's ordinal is the int view type that the holder factory turns back
 * into a layout and a holder. Edit rows write each change of text into their item and pass the
 * item to the listener. Photo and text rows pass a tapped item only when bind has made the row
 * clickable. All holders read the base class's shared items list through adapterPosition, so they
 * depend on that list matching what the adapter last reported.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.editIconRes
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.editPlaceholder
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.getEditTitle
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.isEditable
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.util.imagesRetrievalApiUrl
import org.koin.android.ext.android.get
import java.text.SimpleDateFormat
import java.util.Date

class DocumentEditAdapter(
    private val documentCategory: DocumentCategory,
    private val editListener: OnEditListener
) : DocumentMenuAdapter() {

    /**
     * Gets the changed item after each keystroke in an edit row, or the tapped item from a
     * clickable photo or text row.
     */
    interface OnEditListener {
        fun onMenuItemEdit(item: DocumentMenuItem)
    }

    /**
     * Built on first use and shared by all text rows; the pattern gives the abbreviated month, the
     * day and a four-digit year in the default locale.
     */
    private val dateFormat: SimpleDateFormat by lazy { SimpleDateFormat(DATE_FORMAT_PATTERN) }

    /**
     * Order of branches matters: DocumentPhoneMenuItem extends DocumentTextMenuItem, so it must be
     * tested first or phone rows would fall into the generic text branch.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when {
            item is DocumentPhotoMenuItem -> ViewType.ITEM_TYPE_PHOTO
            item is DocumentDateMenuItem -> ViewType.ITEM_TYPE_TEXT
            item is DocumentTextResMenuItem -> ViewType.ITEM_TYPE_TEXT
            item is DocumentCurrencyMenuItem -> ViewType.ITEM_TYPE_CURRENCY
            item is DocumentPhoneMenuItem -> ViewType.ITEM_TYPE_PHONE
            item is DocumentTextMenuItem -> {
                if (item.isEditable) ViewType.ITEM_TYPE_EDIT_TEXT else ViewType.ITEM_TYPE_TEXT
            }
            else -> throw NoWhenBranchMatchedException()
        }.ordinal
    }

    /**
     * viewType is an ordinal from getItemViewType; three types share one layout, so only the
     * holder class tells them apart.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(ViewType.values()[viewType].layoutResId, parent, false)
        return when {
            viewType == ViewType.ITEM_TYPE_PHOTO.ordinal -> PhotoViewHolder(view)
            viewType == ViewType.ITEM_TYPE_CURRENCY.ordinal -> CurrencyViewHolder(view)
            viewType == ViewType.ITEM_TYPE_EDIT_TEXT.ordinal -> EditTextViewHolder(view)
            viewType == ViewType.ITEM_TYPE_TEXT.ordinal -> TextViewHolder(view)
            viewType == ViewType.ITEM_TYPE_PHONE.ordinal -> PhoneViewHolder(view)
            else -> throw IllegalStateException("Invalid view type")
        }
    }

    private inner class PhotoViewHolder(itemView: View) : ViewHolder(itemView) {

        private val photo: ImageView = itemView.findViewById(R.id.photo)
        private val placeholder: ImageView = itemView.findViewById(R.id.placeholder)

        init {
            // Set once per holder; NO_POSITION means the row has no adapter position, and
            // isClickable, reset on each bind, makes non-editable rows ignore taps.
            itemView.setOnClickListener { _ ->
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                if (itemView.isClickable) editListener.onMenuItemEdit(items[position])
            }
        }

        override fun bind() {
            // Runs on every bind because a recycled holder may have shown an item with different
            // editability.
            resolveClickability()

            val context = itemView.context
            val picasso = context.getApp().get<Picasso>()
            // Stops any earlier load into this view, so a recycled row can't show the previous
            // item's photo.
            picasso.cancelRequest(photo)

            val photoItem = items[adapterPosition] as DocumentPhotoMenuItem
            // Hide placeholder image only if image url has been supplied
            placeholder.isVisible = (photoItem.imageUri == null)

            // Ends up null when the application context is not App or the client has no
            // environment.
            val uri = when {
                // Local resources are loaded as they are
                photoItem.imageUri.toString().startsWith("file://") -> photoItem.imageUri.toString()
                // Remote image, resolved through the images retrieval API
                else -> {
                    (context.applicationContext as? App)?.get<MojioClient>()?.environment?.let { environment ->
                        imagesRetrievalApiUrl(environment,
                                photoItem.imageUri.toString(), itemView.context)
                    }
                }
            }
            // Memory cache is neither read nor written, so every bind fetches the image again.
            picasso.load(uri)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(photo)
        }

        private fun resolveClickability() {
            itemView.isClickable = items[adapterPosition].isEditable
        }
    }

    /**
     * Binds like an edit row; only the input changes, to decimal numbers of at most
     * MAX_NUMBER_LENGTH characters.
     */
    private inner class CurrencyViewHolder(itemView: View) : EditTextViewHolder(itemView) {

        init {
            itemView.findViewById<EditText>(R.id.glovebox_details_edit).apply {
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                filters = arrayOf(InputFilter.LengthFilter(MAX_NUMBER_LENGTH))
            }
        }
    }

    /**
     * Binds like an edit row but gives the field a phone-number keyboard.
     */
    private inner class PhoneViewHolder(itemView: View) : EditTextViewHolder(itemView) {

        init {
            itemView.findViewById<EditText>(R.id.glovebox_details_edit).apply {
                inputType = InputType.TYPE_CLASS_PHONE
            }
        }
    }

    /**
     * Open so the currency and phone holders can reuse its binding and watcher.
     */
    open inner class EditTextViewHolder(itemView: View) : ViewHolder(itemView) {

        private val inputLayout: TextInputLayout =
                itemView.findViewById(R.id.glovebox_details_text_input)
        private val input: EditText = itemView.findViewById(R.id.glovebox_details_edit)
        private val icon: ImageView = itemView.findViewById(R.id.glovebox_details_item_icon)

        /**
         * One watcher per holder, kept so bind can detach and reattach the same instance.
         */
        private var textWatcher: TextWatcher = object : TextWatcher {

            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The range check skips NO_POSITION (-1) and stale positions; otherwise the item's
                // text is overwritten in place and reported on every change.
                if (adapterPosition in items.indices) {
                    (items[adapterPosition] as DocumentTextMenuItem).text = p0.toString()
                    editListener.onMenuItemEdit(items[adapterPosition])
                }
            }

        }


        override fun bind() {
            // The cast means only DocumentTextMenuItem instances may be bound here.
            val dataItem = items[adapterPosition] as DocumentTextMenuItem

            input.run {
                // Detached first so setText for a recycled row doesn't fire onTextChanged and
                // write this text into, or report, the item.
                removeTextChangedListener(textWatcher)
                setText(dataItem.text)
                inputLayout.hint = dataItem.getEditTitle(inputLayout.context)
                icon.setImageResource(dataItem.editIconRes(documentCategory))
                addTextChangedListener(textWatcher)
            }

        }
    }

    open inner class TextViewHolder(itemView: View) : ViewHolder(itemView) {

        private val title: TextView = itemView.findViewById(R.id.txt_title)
        private val subtitle: TextView = itemView.findViewById(R.id.txt_subtitle)
        private val icon: ImageView = itemView.findViewById(R.id.glovebox_details_item_icon)

        /**
         * A new Date on each read, so an item without a date shows today.
         */
        private val dateDefault get() = Date()

        init {
            itemView.setOnClickListener { _ ->
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                if (itemView.isClickable) editListener.onMenuItemEdit(items[position])
            }
        }

        override fun bind() {
            resolveClickability()
            val menuItem = items[adapterPosition]
            icon.setImageResource(menuItem.editIconRes(documentCategory))
            title.text = menuItem.getEditTitle(title.context)
            // A date becomes formatted text; text falls back to the placeholder string when null,
            // and a text resource falls back to the placeholder resource.
            val subtitleText = when (menuItem) {
                is DocumentDateMenuItem -> dateFormat.format(menuItem.date ?: dateDefault)
                is DocumentTextMenuItem ->
                    menuItem.text ?: context.getString(menuItem.editPlaceholder)
                is DocumentTextResMenuItem ->
                    context.getString(menuItem.textResId ?: menuItem.editPlaceholder)
                else -> throw IllegalStateException("Invalid view type")
            }
            subtitle.text = subtitleText
        }

        private fun resolveClickability() {
            itemView.isClickable = items[adapterPosition].isEditable
        }
    }

    companion object {

        /**
         * Caps the currency field at 16 characters.
         */
        private const val MAX_NUMBER_LENGTH = 16
        private const val DATE_FORMAT_PATTERN = "MMM d, yyyy"

        /**
         * Declaration order sets the ordinals used as view type ints, and each entry names the
         * layout inflated for it.
         */
        enum class ViewType(@LayoutRes val layoutResId: Int) {
            ITEM_TYPE_PHOTO(R.layout.item_document_photo_edit),
            ITEM_TYPE_EDIT_TEXT(R.layout.item_glovebox_detail_edit_image),
            ITEM_TYPE_TEXT(R.layout.item_glovebox_detail_txt_image),
            ITEM_TYPE_CURRENCY(R.layout.item_glovebox_detail_edit_image),
            ITEM_TYPE_PHONE(R.layout.item_glovebox_detail_edit_image)
        }
    }

}
