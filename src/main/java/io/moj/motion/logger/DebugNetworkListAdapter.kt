/*
 * Shows recorded network calls in a RecyclerView, with per-row expansion, name filtering, three
 * sort toggles and a switch between UTC and local time. setData must run first: it numbers entries
 * from 1, fills rowVisibility so it can be indexed by that id, and keeps originalLogs (every
 * entry) apart from logs (the rows shown). Clicks in ViewHolder move a row between states and
 * write the state back into rowVisibility, so rebinding or recycling restores it. Each sort
 * reorders both lists, so clearFilter brings rows back in the current order.
 */
package io.moj.motion.logger

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.module.utility.android.extension.resolveColorRes
import io.moj.motion.data.cache.logging.NetworkLog
import java.util.Date
import java.util.TimeZone

class DebugNetworkListAdapter(val listener: Listener) : RecyclerView.Adapter<DebugNetworkListAdapter.ViewHolder>() {

    /**
     * Receives the screen/callback key of the row the user long-pressed; the adapter has already
     * hidden those rows itself.
     */
    interface Listener {
        fun onLongClick(nameToHide: String)
    }

    /**
     * id is the 1-based position in the list given to setData and doubles as the index into
     * rowVisibility.
     */
    data class DebugNetworkLog(val id: Int, val data: NetworkLog)

    /**
     * curItem remembers the body pager's page, so a fully expanded row reopens on the same page
     * after rebinding.
     */
    data class RowVisibility(var state: RowState, var curItem: Int? = null)

    enum class RowState {
        COLLAPSED,
        SEMI_EXPANDED,
        FULLY_EXPANDED
    }

    /**
     * Milliseconds added to every timestamp before formatting; 0 means times are shown unchanged.
     */
    private var timezoneOffset: Int = 0
    /**
     * null until the first sort; the sort toggles treat null like true, so the first call picks
     * the false branch.
     */
    private var sortChrono: Boolean? = null
    private var sortCallbackAsc: Boolean? = null
    private var sortRoundtrip: Boolean? = null
    /**
     * Every entry from the last setData, kept so clearFilter can restore rows hidden by addFilter
     * or by setData's filter list.
     */
    private var originalLogs: MutableList<DebugNetworkLog> = mutableListOf()
    private var logs: MutableList<DebugNetworkLog> = mutableListOf()
    /**
     * Index 0 is an unused placeholder and index n belongs to the log with id n, so its size is
     * the data size plus one.
     */
    private val rowVisibility = ArrayList<RowVisibility>()

    inner class ViewHolder(val root: View) : RecyclerView.ViewHolder(root), View.OnClickListener {

        lateinit var item: DebugNetworkLog
        private val debugTitle = itemView.findViewById<View>(R.id.txt_debug_title)
        private val rowNumber = itemView.findViewById<TextView>(R.id.txt_debug_row_number)
        private val timestamp = itemView.findViewById<TextView>(R.id.txt_debug_timestamp)
        private val callbackName = itemView.findViewById<TextView>(R.id.txt_debug_callback_name)
        private val request = itemView.findViewById<TextView>(R.id.txt_debug_request)
        private val response = itemView.findViewById<TextView>(R.id.txt_debug_response)
        private val roundTripTime = itemView.findViewById<TextView>(R.id.txt_debug_round_trip_time)
        val pager: WrapContentViewPager = root.findViewById(R.id.pager_debug_body)

        init {
            // A log with no methodName has a null key, so a long press on it hides nothing and
            // notifies no one.
            debugTitle.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    getScreenAndCallbackName(item.data.screenName, item.data.methodName)?.let {
                        listener.onLongClick(it)
                        addFilter(it) // hide immediately
                    }
                    return true
                }
            })
            debugTitle.setOnClickListener(this)
            request.setOnClickListener(this)
            response.setOnClickListener(this)
        }

        // Clearing the adapter first stops a recycled holder from showing the previous row's body;
        // setVisibility attaches a new one only when the saved state is FULLY_EXPANDED.
        fun bind(item: DebugNetworkLog, visibility: RowVisibility) {
            this.item = item
            rowNumber.text = item.id.toString()
            // The "T" is replaced by a line break so date and time sit on separate lines; e.g. an
            // offset of -25200000 (raw -28800000 plus 3600000 DST) moves the shown time back seven
            // hours.
            timestamp.text = TimeUtils.convertMillisToTimestamp(item.data.timestamp + timezoneOffset).replace("T", "\n").removeSuffix("Z")
            callbackName.text = getScreenAndCallbackName(item.data.screenName, item.data.methodName)
            roundTripTime.text = item.data.roundTripTimeInMs.toString()
            pager.adapter = null
            setVisibility(item, visibility.state)
        }

        override fun onClick(view: View?) {
            // Title taps switch between collapsed and semi-expanded, even from fully expanded;
            // request or response taps switch between semi and fully expanded.
            val newState = when (view?.id) {
                debugTitle.id -> {
                    if (rowVisibility[item.id].state == RowState.COLLAPSED) RowState.SEMI_EXPANDED
                    else RowState.COLLAPSED
                }
                request.id, response.id -> {
                    if (rowVisibility[item.id].state == RowState.SEMI_EXPANDED) RowState.FULLY_EXPANDED
                    else RowState.SEMI_EXPANDED
                }
                else -> RowState.COLLAPSED
            }
            setVisibility(item, newState)
        }

        // Applies newState to the views, then saves it into rowVisibility under the item's id.
        private fun setVisibility(item: DebugNetworkLog, newState: RowState) {
            if (newState != RowState.COLLAPSED) {
                request.visibility = View.VISIBLE
                request.text = item.data.request
                response.visibility = View.VISIBLE
                response.text = item.data.response
            } else {
                request.visibility = View.GONE
                request.text = null
                response.visibility = View.GONE
                response.text = null
            }
            if (newState == RowState.FULLY_EXPANDED) {
                pager.adapter = WrappingTextPagerAdapter().apply {
                    data = item.data.body
                }
                // A saved page wins; without one the pager opens at the adapter's first-item
                // position.
                pager.currentItem = rowVisibility[item.id].curItem ?: (pager.adapter as WrappingTextPagerAdapter).getPositionOfFirstItem()
                pager.visibility = View.VISIBLE
                // Posted so that the layout request runs after the adapter and current page set
                // above have taken effect.
                pager.post { pager.requestLayout() }
            } else {
                pager.visibility = View.GONE
            }
            // The page is saved only while an adapter is attached; collapsing from full expansion
            // keeps the adapter, so its page is still recorded.
            rowVisibility[item.id].apply {
                state = newState
                pager.adapter?.let {
                    curItem = pager.currentItem
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_debug_network, parent, false))
    }

    override fun getItemCount() = logs.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val networkLog = logs[position]
        val rowVisibility = rowVisibility[logs[position].id]
        holder.bind(networkLog, rowVisibility)
        holder.itemView.setBackgroundColor(
            when {
                logs[position].data.code < 200 -> holder.itemView.context.resolveColorRes(R.color.cool_grey)
                logs[position].data.code >= 300 -> holder.itemView.context.resolveColorRes(R.color.amber)
                position % 2 == 1 -> holder.itemView.context.resolveColorRes(R.color.white_one)
                else -> holder.itemView.context.resolveColorRes(R.color.white_two)
            }
        )
    }

    /**
     * Saves the visible body page before the holder is reused, because bind clears the pager
     * adapter.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        if (holder.pager.adapter != null) {
            rowVisibility[holder.item.id].curItem = holder.pager.currentItem
        }
    }

    /**
     * Sorts by id: true puts the newest (highest id) first, false the oldest first.
     */
    private fun setSortChrono(sort: Boolean?) {
        sortChrono = sort
        if (sortChrono == true) {
            logs = logs.sortedByDescending { it.id }.toMutableList()
            originalLogs = originalLogs.sortedByDescending { it.id }.toMutableList()
        } else {
            logs = logs.sortedBy { it.id }.toMutableList()
            originalLogs = originalLogs.sortedBy { it.id }.toMutableList()
        }
        notifyDataSetChanged()
    }

    private fun setTimezoneOffset(timezoneOffset: Int) {
        this.timezoneOffset = timezoneOffset
        notifyDataSetChanged()
    }

    fun sortByTime() {
        val curSortChrono = sortChrono
        when (curSortChrono) {
            false -> setSortChrono(true)
            else -> setSortChrono(false)
        }
    }

    /**
     * Toggles between 0 and the device zone's current offset, which includes DST savings only
     * while DST is in effect now; in a zone with offset 0 the toggle has no visible effect.
     */
    fun changeTimezone() {
        setTimezoneOffset(
            if (timezoneOffset == 0) {
                TimeZone.getDefault().let {
                    var timezoneOffset = it.rawOffset
                    if (it.inDaylightTime(Date())) {
                        timezoneOffset += it.dstSavings
                    }
                    timezoneOffset
                }
            } else {
                0
            }
        )
    }

    private fun setSortCallbackAsc(sort: Boolean?) {
        sortCallbackAsc = sort
        if (sortCallbackAsc == true) {
            // Kotlin's sortedBy is stable, so sorting by methodName and then by screenName orders
            // by screen, with methods ascending within each screen.
            logs = logs.sortedBy { it.data.methodName }.sortedBy { it.data.screenName }.toMutableList()
            originalLogs = originalLogs.sortedBy { it.data.methodName }.sortedBy { it.data.screenName }.toMutableList()
        } else {
            // Screens are descending while methods stay ascending within each screen.
            logs = logs.sortedBy { it.data.methodName }.sortedByDescending { it.data.screenName }.toMutableList()
            originalLogs = originalLogs.sortedBy { it.data.methodName }.sortedByDescending { it.data.screenName }.toMutableList()
        }
        notifyDataSetChanged()
    }

    fun sortByCallbackName() {
        val curSortCallbackAsc = sortCallbackAsc
        when (curSortCallbackAsc) {
            false -> setSortCallbackAsc(true)
            else -> setSortCallbackAsc(false)
        }
    }

    private fun setSortRoundtrip(sort: Boolean?) {
        sortRoundtrip = sort
        // true puts the fastest calls first; the first call from sortByRoundTripTime takes the
        // else branch and lists the slowest first.
        if (sortRoundtrip == true) {
            logs = logs.sortedBy { it.data.roundTripTimeInMs }.toMutableList()
            originalLogs = originalLogs.sortedBy { it.data.roundTripTimeInMs }.toMutableList()
        } else {
            logs = logs.sortedByDescending { it.data.roundTripTimeInMs }.toMutableList()
            originalLogs = originalLogs.sortedByDescending { it.data.roundTripTimeInMs }.toMutableList()
        }
        notifyDataSetChanged()
    }

    fun sortByRoundTripTime() {
        val curSortRoundTrip = sortRoundtrip
        when (curSortRoundTrip) {
            false -> setSortRoundtrip(true)
            else -> setSortRoundtrip(false)
        }
    }

    /**
     * Resets all state and row expansion; entries whose key is in filteredList go into
     * originalLogs but not into logs.
     */
    fun setData(data: List<NetworkLog>?, filteredList: List<String>) {
        originalLogs.clear()
        logs.clear()
        rowVisibility.clear()
        // Every inserted element is a fresh COLLAPSED entry, so inserting at 0 gives the same list
        // as appending; this one fills the unused index 0.
        rowVisibility.add(0, RowVisibility(RowState.COLLAPSED))
        data?.forEachIndexed { index, networkLog ->
            DebugNetworkLog(index + 1, networkLog).also {
                originalLogs.add(it)
                logs.add(it)
                rowVisibility.add(0, RowVisibility(RowState.COLLAPSED))
            }
        }
        // asReversed yields a reversed view over the filtered list, so rows show the highest id
        // first, matching originalLogs after its reverse below.
        logs = logs.filterNot {
            filteredList.contains(getScreenAndCallbackName(it.data.screenName, it.data.methodName))
        }.toMutableList().asReversed()
        originalLogs.reverse()

        notifyDataSetChanged()
    }

    /**
     * Only logs is filtered; originalLogs keeps the rows, so clearFilter can bring them back.
     */
    fun addFilter(filter: String) {
        logs = logs.filterNot {
            getScreenAndCallbackName(it.data.screenName, it.data.methodName) == filter
        }.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * Restores every entry, including those excluded by setData's filter list.
     */
    fun clearFilter() {
        logs.clear()
        logs.addAll(originalLogs)
        notifyDataSetChanged()
    }

    /**
     * Returns the key used for filtering: "screen\ncallback", just the callback when screen is
     * null, or null when callback is null.
     */
    fun getScreenAndCallbackName(screen: String?, callback: String?): String? {
        return if (callback == null) null else if (screen != null) "$screen\n$callback" else callback
    }
}
