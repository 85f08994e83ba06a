/*
 * Backs a list that shows a document's photos followed by its detail rows, picking each row's
 * layout from the item's class and its position. The first non-photo item becomes a title row with
 * a category icon, and later ones become label and title rows. Each view holder reads its item
 * from the shared items list at its adapter position when bound. Photo rows load their image
 * through Picasso from an image-retrieval URL built from the client environment, and pass taps to
 * the listener as the item's URI.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.displayIconRes
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.getDisplayPlaceholder
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.getDisplayTitle
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.root
import io.moj.motion.base.util.imagesRetrievalApiUrl
import java.text.SimpleDateFormat
import org.koin.android.ext.android.get

class DocumentDisplayAdapter(private val documentCategory: DocumentCategory) : DocumentMenuAdapter() {

    companion object {
        /**
         * View type values are layout resource ids, so onCreateViewHolder can inflate the viewType
         * directly and then map it back to a holder.
         */
        const val ITEM_TYPE_PHOTO = R.layout.item_document_photo_display
        const val ITEM_TYPE_TEXT = R.layout.item_document_menu
        const val ITEM_TYPE_TITLE_TEXT = R.layout.item_document_menu_title
        /**
         * SimpleDateFormat built from this pattern alone formats with the device's default locale.
         */
        private const val DATE_FORMAT_PATTERN = "MMM d, yyyy"
    }

    /**
     * When null, photo taps are dropped.
     */
    var listener: OnPhotoClickListener? = null

    /**
     * Built lazily, so lists without date rows never create it.
     */
    private val dateFormat: SimpleDateFormat by lazy { SimpleDateFormat(DATE_FORMAT_PATTERN) }

    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is DocumentPhotoMenuItem -> ITEM_TYPE_PHOTO
            is DocumentDateMenuItem, is DocumentTextMenuItem, is DocumentTextResMenuItem -> {
                // The first non-photo item is shown as the title row
                val textViewsStartIndex: Int = items.indexOfFirst { it !is DocumentPhotoMenuItem }
                if (position == textViewsStartIndex) ITEM_TYPE_TITLE_TEXT else ITEM_TYPE_TEXT
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view: View = layoutInflater.inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_document_menu -> TextViewHolder(view)
            R.layout.item_document_menu_title -> TitleTextViewHolder(view)
            // Any other view type, such as one added to getItemViewType without a case here,
            // throws.
            R.layout.item_document_photo_display -> PhotoViewHolder(view)
            else -> throw IllegalStateException("Invalid view type")
        }
    }

    private fun formattedDate(item: DocumentDateMenuItem, context: Context): String {
        // A null date shows the item's placeholder string resource instead.
        return item.date?.let { dateFormat.format(it) } ?: context.getString(item.getDisplayPlaceholder())
    }

    private inner class TitleTextViewHolder(itemView: View) : ViewHolder(itemView) {

        private val icon: ImageView = itemView.findViewById(R.id.icon)
        private val text: TextView = itemView.findViewById(R.id.text)

        override fun bind() {
            // The title row requires the first non-photo item to be a DocumentTextMenuItem. A date
            // or resource item in that slot makes this cast throw.
            val menuItem: DocumentTextMenuItem = items[adapterPosition] as DocumentTextMenuItem
            icon.setImageResource(menuItem.displayIconRes(documentCategory))
            text.text = menuItem.formattedText(context) ?: context.getString(menuItem.getDisplayPlaceholder())
        }
    }

    private inner class TextViewHolder(itemView: View) : ViewHolder(itemView) {

        private val label: TextView = itemView.findViewById(R.id.label)
        private val title: TextView = itemView.findViewById(R.id.title)

        override fun bind() {
            val menuItem: DocumentMenuItem = items[adapterPosition]
            title.text = menuItem.getDisplayTitle(title.context)
            // A text resource item shows its own resource when set, else the placeholder, and text
            // items fall back the same way when formattedText returns null.
            label.text = when (menuItem) {
                is DocumentDateMenuItem -> formattedDate(menuItem, context)
                is DocumentTextMenuItem -> menuItem.formattedText(context) ?: context.getString(menuItem.getDisplayPlaceholder())
                is DocumentTextResMenuItem -> context.getString(menuItem.textResId ?: menuItem.getDisplayPlaceholder())
                else -> throw IllegalStateException("Invalid view type")
            }
        }
    }

    private inner class PhotoViewHolder(itemView: View) : ViewHolder(itemView), View.OnClickListener {

        private val photo: ImageView = itemView.findViewById(R.id.photo)

        init {
            val bottomDecorationRegular: View = itemView.findViewById(R.id.bottom_decoration_regular)
            val bottomDecorationNotched: View = itemView.findViewById(R.id.bottom_decoration_notched)
            // The category is fixed for the adapter, so the decoration is chosen once per holder
            // and not on each bind. Receipt categories get the notched bottom.
            if (documentCategory.root == DocumentCategory.RECEIPT) {
                bottomDecorationNotched.visibility = View.VISIBLE
                bottomDecorationRegular.visibility = View.GONE
            } else {
                bottomDecorationNotched.visibility = View.GONE
                bottomDecorationRegular.visibility = View.VISIBLE
            }
            photo.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val position = adapterPosition
            // NO_POSITION means the holder no longer maps to an item, so the tap is ignored rather
            // than indexing items with -1.
            if (position == RecyclerView.NO_POSITION) return
            val menuItem: DocumentPhotoMenuItem = items[position] as DocumentPhotoMenuItem
            val photoUri: Uri? = menuItem.imageUri
            // Photo items without a URI never notify the listener.
            photoUri?.let { uri ->
                listener?.onPhotoClicked(uri)
            }
        }

        override fun bind() {
            val picasso = itemView.context.getApp().get<Picasso>()
            // Cancels any earlier load still aimed at this recycled ImageView, so the previous
            // row's image can't land after rebinding.
            picasso.cancelRequest(photo)
            val menuItem: DocumentPhotoMenuItem = items[adapterPosition] as DocumentPhotoMenuItem
            val imageUri: Uri? = menuItem.imageUri
            if (imageUri != null) {
                val applicationContext = context.applicationContext
                // If the application context is not App or no environment is set, load receives a
                // null URL.
                picasso
                        .load(
                                (applicationContext as? App)
                                        ?.get<MojioClient>()
                                        ?.environment
                                        ?.let {
                                            imagesRetrievalApiUrl(it, menuItem.imageUri.toString(), context)
                                        }
                        )
                        .into(photo)
            } else {
                // Clears the image a recycled holder may still show from its previous row.
                photo.setImageDrawable(null)
            }
        }
    }

    interface OnPhotoClickListener {

        /**
         * Receives the tapped item's own URI, not the built retrieval URL.
         */
        fun onPhotoClicked(photoUri: Uri)
    }
}
