/*
 * Lists countries sorted by CountryUtils' comparator, showing each localized name with its
 * formatted dialing code and highlighting the selected one. Every row click goes through the
 * shared onClick, which reads the row position stored in a view tag, updates the selection, tells
 * the listener and redraws the rows. setSelectedCountry on its own only stores the value, so the
 * caller must refresh the list for the highlight to move.
 */
package io.moj.mobile.android.motion.ui.shared

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import io.moj.java.sdk.model.values.Country
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.util.CountryUtils
import io.moj.mobile.module.utility.android.validation.PhoneUtils

class CountryCodeAdapter(private val context: Context) : BaseAdapter(), View.OnClickListener {

    private val allCountries = ArrayList<Country>()

    private var selectedCountry: Country? = null
    var onCountrySelectedListener: OnCountrySelectedListener? = null

    /**
     * indexOf compares with equals and gives -1 when nothing is selected or the selected country
     * is not in the current list.
     */
    val selectedCountryPosition: Int
        get() = allCountries.indexOf(selectedCountry)

    override fun getItem(position: Int): Country {
        return allCountries[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return allCountries.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The view holder lives in the row's plain tag, so recycled rows skip the findViewById
        // lookups.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_country_code, parent, false).apply {
            tag = CountryViewHolder(this)
        }
        bindCountryView(position, view.tag as CountryViewHolder)
        return view
    }

    override fun onClick(v: View?) {
        // The safe cast yields null when the index tag is missing, and onCountrySelected then does
        // nothing.
        val index = v!!.getTag(R.id.tag_index) as? Int
        onCountrySelected(index)
    }

    /**
     * A null collection leaves the list empty; the current selection is kept, not reset, when the
     * data changes.
     */
    fun setData(countries: Collection<Country>?) {
        val comparator = CountryUtils.CountryComparator(context)
        allCountries.let {
            it.clear()
            if (countries != null) {
                it.addAll(countries)
                it.sortWith(comparator)
            }
        }
        notifyDataSetChanged()
    }

    fun setSelectedCountry(country: Country?) {
        this.selectedCountry = country
    }

    private fun onCountrySelected(position: Int?) {
        if (position != null) {
            val country = getItem(position)
            setSelectedCountry(country)
            onCountrySelectedListener?.onCountrySelected(country)
            notifyDataSetChanged()
        }
    }

    private fun bindCountryView(position: Int, holder: CountryViewHolder) {
        val context = holder.root.context
        val country = getItem(position)
        // The activated state drives the row highlight, matched by Country equality against the
        // stored selection.
        holder.root.isActivated = (country == selectedCountry)
        holder.nameTextView.text = CountryUtils.getLocalizedName(context, country)
        holder.codeTextView.text = PhoneUtils.formatCountryCode(country.code)
        // The index uses its own tag id because the plain tag already holds the view holder, and
        // it is rewritten on every bind since recycled rows move between positions.
        holder.root.setTag(R.id.tag_index, position)
        holder.root.setOnClickListener(this)
    }

    interface OnCountrySelectedListener {
        fun onCountrySelected(country: Country?)
    }

    class CountryViewHolder(val root: View) {
        val nameTextView: TextView = root.findViewById(R.id.txt_title)
        val codeTextView: TextView = root.findViewById(R.id.txt_code)
    }
}
