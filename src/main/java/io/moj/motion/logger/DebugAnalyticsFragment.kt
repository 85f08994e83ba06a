/*
 * Shows persisted analytic events in a vertical list. onCreateView inflates the layout and wires a
 * fresh DebugAnalyticsListAdapter into the RecyclerView. onViewCreated then loads the events
 * through the AnalyticEventPersist instance resolved from Koin and hands them to that adapter. The
 * adapter field must therefore be set before the load runs, which the fragment lifecycle order of
 * onCreateView before onViewCreated provides.
 */
package io.moj.motion.logger

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.motion.base.analytics.AnalyticEventPersist
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.AnalyticEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.core.context.KoinContextHandler

class DebugAnalyticsFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView

    private lateinit var adapter: DebugAnalyticsListAdapter

    companion object {
        fun newInstance(): DebugAnalyticsFragment {
            return DebugAnalyticsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_debug_analytics_list, container, false)

        view.also {
            recyclerView = it.findViewById(R.id.recycler_debug_analytics)

            adapter = DebugAnalyticsListAdapter()

            recyclerView.adapter = adapter

            recyclerView.layoutManager = LinearLayoutManager(it.context)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // runBlocking holds the calling thread until the IO job is joined, so the adapter is
        // filled before onViewCreated returns; a null result from load() becomes an empty list.
        runBlocking {
            var analytics: List<AnalyticEvent>? = null

            // Load the persisted events off the main thread and wait for them
            launch(Dispatchers.IO) {
                analytics = KoinContextHandler.get().get<AnalyticEventPersist>().load()
            }.apply {
                join()
            }

            adapter.analyticEvents = analytics ?: ArrayList<AnalyticEvent>()
        }
    }
}
