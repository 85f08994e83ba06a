package io.moj.motion.timeline.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.moj.motion.timeline.view.adapterdelegate.BizExpensingTimelinePagerAdapter

/**
 * Pages a timeline list: when the list is scrolled to its last row while more pages are available
 * and none is loading, the loading footer is shown and [onNextPage] asks for the next page. The
 * page's owner answers with [onPageComplete] (or [setPagingStatus]) telling whether more pages
 * remain; without more, the footer is removed and paging stops.
 */
abstract class BizExpensingPagingFooterScrollListener : RecyclerView.OnScrollListener() {

    private var adapter: BizExpensingTimelinePagerAdapter? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var isLoading = false
    private var hasMorePages = true

    abstract fun onNextPage()

    fun bind(
        recyclerView: RecyclerView,
        adapter: BizExpensingTimelinePagerAdapter,
        refreshLayout: SwipeRefreshLayout?
    ) {
        this.adapter = adapter
        this.refreshLayout = refreshLayout
        recyclerView.removeOnScrollListener(this)
        recyclerView.addOnScrollListener(this)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (isLoading || !hasMorePages) return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val itemCount = layoutManager.itemCount
        if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() >= itemCount - 1) {
            isLoading = true
            adapter?.showFooter()
            onNextPage()
        }
    }

    /**
     * Ends the page being loaded; [morePagesAvailable] false removes the footer and stops paging.
     */
    fun onPageComplete(morePagesAvailable: Boolean) {
        setPagingStatus(morePagesAvailable)
    }

    fun setPagingStatus(morePagesAvailable: Boolean) {
        isLoading = false
        hasMorePages = morePagesAvailable
        refreshLayout?.isRefreshing = false
        if (morePagesAvailable) {
            adapter?.showFooter()
        } else {
            adapter?.hideFooter()
        }
    }
}
