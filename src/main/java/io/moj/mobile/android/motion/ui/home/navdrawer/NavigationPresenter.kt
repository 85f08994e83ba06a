/*
 * Builds the navigation drawer once, at construction. It fills a vertical RecyclerView with the
 * navigation items for the root view's context, and hands item selection to the given listener
 * through the adapter. It also shows or hides the powered-by logo based on a boolean resource.
 */
package io.moj.mobile.android.motion.ui.home.navdrawer

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.util.extension.getBoolean
import io.moj.motion.base.R

internal class NavigationPresenter constructor(root: View, navListener: NavigationAdapter.OnNavigationListener, menu: Int) {

    private val recyclerView: RecyclerView = root.findViewById(R.id.recycler)
    private val poweredByView: ImageView = root.findViewById(io.moj.mobile.android.motion.R.id.powered_by_logo)
    private val adapter: NavigationAdapter

    init {
        recyclerView.layoutManager = LinearLayoutManager(root.context)
        // The adapter is created once below with a fixed item list, so a fixed size lets the
        // RecyclerView skip relayout when item contents change.
        recyclerView.setHasFixedSize(true)

        val navigationItems = NavigationItem.getNavigationItems(root.context)

        adapter = NavigationAdapter(root.context, navigationItems, menu)
        adapter.setOnNavigationListener(navListener)

        recyclerView.adapter = adapter


        // hide powered by image if it's disabled
        poweredByView.visibility =
            if (root.context.getBoolean(io.moj.mobile.android.motion.R.bool.menu_powered_by_enabled)) View.VISIBLE else View.GONE
    }

    /**
     * Position 0 is the first navigation item; this jumps to it without animation.
     */
    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }
}
