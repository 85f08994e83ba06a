/*
 * Shows a debug list of logged network calls. onCreateView wires the list adapter, the filter bar
 * and the four column headers. onViewCreated then loads the saved log off the main thread and
 * hands it to the adapter with the list of hidden names stored in preferences. Header taps are
 * passed to the adapter's sort and timezone operations. A long press on the filter bar clears the
 * stored hidden names. A long press on a row, reported back through the adapter's listener, adds
 * that name and turns the bar amber.
 */
package io.moj.motion.logger

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.module.utility.android.extension.resolveColorId
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.preferences.Preference
import io.moj.motion.data.cache.logging.NetworkLogPersist
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.koin.core.context.KoinContextHandler

class DebugNetworkFragment : BaseFragment(),
        DebugNetworkListAdapter.Listener, View.OnClickListener {

    companion object {
        private const val LOADER_ID_DEBUG_NETWORK = 1

        fun newInstance(): DebugNetworkFragment {
            return DebugNetworkFragment()
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: DebugNetworkListAdapter
    private lateinit var tvDebugFilter: TextView
    private lateinit var tvRowNumber: TextView
    private lateinit var tvTimestamp: TextView
    private lateinit var tvCallbackName: TextView
    private lateinit var tvRoundTripTime: TextView
    /**
     * Holds the load coroutine so onDestroyView can cancel it if the view goes away before loading
     * finishes.
     */
    private var loadJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_debug_network_list, container, false)

        recyclerView = view.findViewById(R.id.recycler_debug_network)
        adapter = DebugNetworkListAdapter(this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(view.context)

        tvDebugFilter = view.findViewById(R.id.txt_debug_filter)
        // The bar's starting look depends only on whether any hidden names are already saved.
        setDebugFilterTextView(Preference.getListWithPrefix(context, Preference.HIDE_SELECTED_DEBUG_INFO.key).isEmpty())
        tvDebugFilter.setOnLongClickListener {
            // Clears the saved hidden names, the bar state and the adapter's filter together so
            // the three stay in agreement.
            Preference.clearListWithPrefix(context, Preference.HIDE_SELECTED_DEBUG_INFO.key)
            setDebugFilterTextView(true)
            adapter.clearFilter()
            // Returning true consumes the long press, so no normal click follows it.
            true
        }

        tvRowNumber = view.findViewById(R.id.txt_debug_row_number_header)
        tvRowNumber.setOnClickListener(this)
        tvTimestamp = view.findViewById(R.id.txt_debug_timestamp_header)
        tvTimestamp.setOnClickListener(this)
        tvCallbackName = view.findViewById(R.id.txt_debug_callback_name_header)
        tvCallbackName.setOnClickListener(this)
        tvRoundTripTime = view.findViewById(R.id.txt_debug_round_trip_time_header)
        tvRoundTripTime.setOnClickListener(this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The scope is not bound to the view lifecycle, which is why the job is kept and cancelled
        // by hand in onDestroyView.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            // The log is read on the IO dispatcher, and await suspends the Main coroutine, so
            // adapter.setData below runs on the main thread.
            val data = async(Dispatchers.IO) {
                    val networkLogPersist = KoinContextHandler.get().get<NetworkLogPersist>()
                    return@async networkLogPersist.load()
                }.await()

            val callbacks = Preference.getListWithPrefix(context, Preference.HIDE_SELECTED_DEBUG_INFO.key)
            // Keeps only the text after the last dot, e.g. "a.b.Callback" becomes "Callback"; a
            // name with no dot is kept whole.
            val filterAfterSplit = callbacks.map { it.substringAfterLast(".") }
            adapter.setData(data, filterAfterSplit)
        }
    }

    override fun onDestroyView() {
        loadJob?.cancel()
        super.onDestroyView()
    }

    override fun onLongClick(nameToHide: String) {
        // The name is saved and the bar changed only while the fragment is attached to a context.
        context?.let { cxt ->
            Preference.HIDE_SELECTED_DEBUG_INFO.setValue(cxt, 0, nameToHide)
            setDebugFilterTextView(false)
        }
    }

    override fun onClick(v: View?) {
        // Matches the clicked view's id against the header ids; a null view matches no branch and
        // does nothing.
        when (v?.id) {
            tvRowNumber.id -> adapter.sortByTime()
            tvTimestamp.id -> adapter.changeTimezone()
            tvCallbackName.id -> adapter.sortByCallbackName()
            tvRoundTripTime.id -> adapter.sortByRoundTripTime()
        }
    }

    /**
     * A grey bar prompts the user to hide rows; an amber bar shows that a filter is active and can
     * be cleared. requireContext throws if the fragment is detached.
     */
    private fun setDebugFilterTextView(isFilterEmpty: Boolean) {
        if (isFilterEmpty) {
            tvDebugFilter.text = getString(R.string.debug_long_press_to_hide)
            tvDebugFilter.setBackgroundColor(requireContext().resolveColorId(R.color.cool_grey))
        } else {
            tvDebugFilter.text = getString(R.string.debug_long_press_clear_filter)
            tvDebugFilter.setBackgroundColor(requireContext().resolveColorId(R.color.amber))
        }
    }
}
