/*
 * Backs a single-choice list of server environments. setEnvironmentList replaces the rows and
 * setEnvironment marks one by position, and each redraws the list. getView then ticks the row
 * whose position matches the marked one.
 */
package io.moj.mobile.android.motion.ui.login

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView

import io.moj.java.sdk.MojioEnvironment

/**
 * Single-choice list of the server environments for the environment switcher. The selection is a
 * position in the list.
 */
class EnvironmentPickerAdapter(private val context: Context) : BaseAdapter() {

    private val environments = ArrayList<MojioEnvironment>()
    /**
     * Starts at 0, so the first row is ticked until setEnvironment is called. It is not reset when
     * the list is replaced, so a position past the new end ticks no row.
     */
    private var selectedPosition = 0

    fun setEnvironmentList(environmentList: List<MojioEnvironment>) {
        environments.clear()
        environments.addAll(environmentList)
        notifyDataSetChanged()
    }

    /**
     * Marks the row at [position] as the chosen environment.
     */
    fun setEnvironment(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun getCount(): Int = environments.size

    override fun getItem(position: Int): MojioEnvironment = environments[position]

    /**
     * Row ids are positions, so they change meaning when the list is replaced.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when given one, or else inflates the platform's single-choice row,
        // whose text1 is a CheckedTextView.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_list_item_single_choice, parent, false)
        (view.findViewById<View>(android.R.id.text1) as CheckedTextView).apply {
            text = getItem(position).name
            isChecked = position == selectedPosition
        }
        return view
    }
}
