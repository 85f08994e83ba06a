/*
 * Shows tire scans as cards in a list, one card per scan. setHistory replaces the adapter's own
 * list and redraws every row. For each row, bind first puts the card in a loading state and wires
 * click and delete actions to the listener, but only for scans with an id. It then works out the
 * title and date subtitle and starts a Picasso image load. When that load ends, or at once when
 * there is no URL, the card shows the title, status icon and subtitle.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.tires

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.ui.shared.PicassoRoundedTransformation
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.android.motion.util.getStatusIconResFromSeverity
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.base.util.imagesRetrievalApiUrl
import io.moj.motion.data.model.vehicles.TireScan
import org.koin.android.ext.android.getKoin
import java.util.Date

/**
 * Adapter to populate the tire scan history recycler view with tire scan entries.
 */
class TireScanHistoryAdapter(private val listener: OnTireHistoryEventsListener) :
    RecyclerView.Adapter<TireScanHistoryAdapter.TireScanViewHolder>() {

    companion object {
        /**
         * Passed as both margin arguments of the rounded-corner transformation.
         */
        private const val MARGIN_FOR_ROUND_TRANSFORM = 0.0f
    }

    /**
     * The adapter keeps its own list; setHistory copies entries in, so later changes to the
     * caller's list show only after another setHistory call.
     */
    private val scans = mutableListOf<TireScan>()

    override fun getItemCount() = scans.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TireScanViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tire_history_card, parent, false),
            listener
        )

    override fun onBindViewHolder(holder: TireScanViewHolder, position: Int) =
        holder.bind(scans[position])

    /**
     * A null argument empties the list, so getItemCount becomes 0; notifyDataSetChanged rebinds
     * every visible row rather than animating single changes.
     */
    fun setHistory(scans: List<TireScan>?) {
        this.scans.clear()
        scans?.let { this.scans.addAll(it) }
        notifyDataSetChanged()
    }

    // ViewHolder to hold the resources of the tire scan card views
    class TireScanViewHolder(
        itemView: View,
        private val listener: OnTireHistoryEventsListener
    ) :
        RecyclerView.ViewHolder(itemView) {
        private val tireScanImage: ImageView = itemView.findViewById(R.id.tire_scan_card_imageview)
        private val tireScanStatusImage: ImageView =
            itemView.findViewById(R.id.tire_scan_card_status_imageview)
        private val scanCardTitle: TextView = itemView.findViewById(R.id.tire_scan_card_title)
        private val scannedSubtitleTextView: TextView =
            itemView.findViewById(R.id.tire_scan_card_scanned_subtitle)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.tire_scan_card_progress_bar)
        private val loadingText: String =
            itemView.context.getString(R.string.tire_scan_history_card_loading_message)

        fun bind(scan: TireScan) {
            // The card starts in the loading state, and only the end of the image load reveals the
            // title, status icon and subtitle again.
            setLoadingStartedState()
            // Holders are recycled, so listeners from an earlier scan are cleared first; a scan
            // with a null id is then left with no click or delete action instead of a stale id.
            itemView.setOnClickListener(null)
            itemView.findViewById<ImageView>(R.id.tire_scan_card_delete_icon).setOnClickListener(null)
            scan.id?.let { scanId ->
                itemView.setOnClickListener {
                    listener.onTireScanSelected(scanId)
                }
                with(itemView.findViewById<ImageView>(R.id.tire_scan_card_delete_icon)) {
                    setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.greyish_brown),
                        PorterDuff.Mode.MULTIPLY
                    )
                    setOnClickListener {
                        listener.onTireScanDeleteRequest(scanId)
                    }
                }
            }
            // The icon is set now but stays hidden until loading completes.
            tireScanStatusImage.setImageResource(getStatusIconResFromSeverity(scan.tireScanStatus.severity))

            val title = itemView.context.run {
                // The title depends on the issue count, e.g. 0 gives the no-issues text, 1 gives
                // that issue's name and 3 gives the multiple-issues text; it is only shown once
                // the image load ends.
                when (scan.tireScanStatus.issues.size) {
                    0 -> getString(R.string.tire_scan_no_issues_title)
                    1 -> scan.tireScanStatus.issues[0].name
                    else -> getString(R.string.tire_scan_multiple_issues)
                }
            }

            val subtitle = itemView.context.run {
                // A missing createdOn falls back to the current time, so the card shows when it
                // was bound.
                ContentUtils.formatDetailDate(this, scan.createdOn ?: Date()).let {
                    getString(R.string.tire_scan_scanned_text, it)
                }
            }
            scannedSubtitleTextView.text = subtitle

            // A URL is built only when the scan has an imageUri and the client has an environment;
            // otherwise null is passed on, and the card leaves the loading state at once.
            scan.imageUri?.let { uri ->
                val environment = itemView.context.app.getKoin().get<MojioClient>().environment
                val imageUrl = environment?.let { imagesRetrievalApiUrl(it, uri, itemView.context) }
                loadTireScanImage(imageUrl, title)
            } ?: loadTireScanImage(null, title)
        }

        /**
         * Loads the scan image into the card with a fixed size, centerInside scaling and rounded
         * corners; title is passed through so the card can show it once loading ends.
         */
        private fun loadTireScanImage(url: String?, title: String) {
            val picasso: Picasso = itemView.context.app.getKoin().get()
            // Cancelling any earlier request for this recycled view stops an older load from
            // finishing later and writing a previous scan's title over this one.
            picasso.cancelRequest(tireScanImage)
            // Populate image from the url
            picasso.load(url)
                .placeholder(R.drawable.shape_rectangle_round_corner_stroke_grey)
                .resizeDimen(
                    R.dimen.tire_scan_history_card_scan_image_width,
                    R.dimen.tire_scan_history_card_scan_image_height
                )
                .centerInside()
                .transform(
                    PicassoRoundedTransformation(
                        itemView.context.resources.getDimension(R.dimen.tire_scan_history_card_corner_radius),
                        MARGIN_FOR_ROUND_TRANSFORM,
                        MARGIN_FOR_ROUND_TRANSFORM
                    )
                )
                .into(tireScanImage, object : Callback {

                    // Success and failure both end the loading state, so a failed image still
                    // shows the title, icon and subtitle.
                    override fun onSuccess() {
                        setLoadingCompletedState(title)
                    }

                    override fun onError(e: Exception) {
                        setLoadingCompletedState(title)
                    }
                })
            // A null url never reaches the callback, so the loading state is ended here.
            if (url == null) setLoadingCompletedState(title)
        }

        /**
         * The subtitle text is already set by bind; here only its visibility changes.
         */
        private fun setLoadingStartedState() {
            scanCardTitle.text = loadingText
            progressBar.visibility = View.VISIBLE
            tireScanStatusImage.visibility = View.GONE
            scannedSubtitleTextView.visibility = View.GONE
        }

        /**
         * Undoes each change made by setLoadingStartedState, swapping the loading message for the
         * scan's title.
         */
        private fun setLoadingCompletedState(title: String) {
            scanCardTitle.text = title
            progressBar.visibility = View.GONE
            tireScanStatusImage.visibility = View.VISIBLE
            scannedSubtitleTextView.visibility = View.VISIBLE
        }
    }

    // Listener for events on the tire scan history card
    interface OnTireHistoryEventsListener {
        // Listener for a tire scan selection
        fun onTireScanSelected(scanId: String)

        // Listener for a tire scan deletion request
        fun onTireScanDeleteRequest(scanId: String)
    }
}
