/*
 * Serves address predictions to an auto-complete box. The picker pushes each new list through
 * setAutocompletePredictionList. getView draws each entry as a single line of its full text. The
 * Filter the text box asks for does no searching of its own: it hands back the current list, so
 * what the box shows is always the latest list pushed in.
 */
package io.moj.mobile.android.motion.ui.shared.addressPicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import io.moj.mobile.android.motion.data.feature.places.WrappedAutocompletePrediction

/**
 * The drop-down of an address search box. The predictions are fetched by the picker as the user
 * types and handed over with [setAutocompletePredictionList]; the list is shown as it is, without
 * filtering it again.
 */
class AddressAutoCompleteAdapter(private val context: Context) : BaseAdapter(), Filterable {

    /**
     * Never null; a null list passed in is stored as an empty one.
     */
    private var predictions: List<WrappedAutocompletePrediction> = emptyList()

    /** Replaces the predictions shown; null clears them. */
    fun setAutocompletePredictionList(predictions: List<WrappedAutocompletePrediction>?) {
        this.predictions = predictions ?: emptyList()
        // An empty list invalidates the data, which tells the text box there is nothing to show. A
        // non-empty list triggers a change notification so the rows are redrawn.
        if (this.predictions.isEmpty()) {
            notifyDataSetInvalidated()
        } else {
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int = predictions.size

    /**
     * A position outside the list yields null, and getView then shows an empty row instead of
     * throwing.
     */
    override fun getItem(position: Int): WrappedAutocompletePrediction? = predictions.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as is. The cast below relies on every row being the single
        // TextView of the platform drop-down layout.
        val view = convertView
            ?: LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false)
        (view as TextView).text = getItem(position)?.getFullText(null)
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        // The constraint is ignored; the results are simply the predictions held at the time the
        // filter runs.
        override fun performFiltering(constraint: CharSequence?): FilterResults =
            FilterResults().apply {
                values = predictions
                count = predictions.size
            }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A missing result or a count of 0 invalidates the data instead of reporting a change.
            if ((results?.count ?: 0) > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }

        // This is the text written into the box when an entry is picked. Anything that is not a
        // prediction gives an empty string.
        override fun convertResultToString(resultValue: Any?): CharSequence =
            (resultValue as? WrappedAutocompletePrediction)?.getFullText(null) ?: ""
    }
}
