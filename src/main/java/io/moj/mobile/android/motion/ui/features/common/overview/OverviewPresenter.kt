/*
 * Runs the car overview menu by putting an OverviewAdapterImpl into a RecyclerView laid out by a
 * wrapping, centered FlexboxLayoutManager. It shows the menu and status container only for vehicle
 * assets. setData and setVinRecord push data into the adapter; when the item count changes, they
 * schedule a padding pass and then redraw every cell. The padding pass runs just before the next
 * draw, once the menu has a width, and splits the spare width between the RecyclerView's own side
 * padding and the adapter's per-cell padding. Item clicks come back through onItemClick and go to
 * the listener as that item's intent.
 */
package io.moj.mobile.android.motion.ui.features.common.overview

import android.content.Intent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewTreeObserver
import android.widget.AdapterView

import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.android.motion.data.model.vehicles.VinRecord
import io.moj.motion.base.core.model.ServiceSchedule

import kotlin.math.roundToInt

class OverviewPresenter(
    root: View,
    protected val overviewMenuListener: OnOverviewMenuListener
) : AdapterView.OnItemClickListener {

    interface OnOverviewMenuListener {
        fun onCarOverviewClicked(intent: Intent?)
        fun onOverviewReady()
    }

    /**
     * Created on first access, which happens in init, with this presenter as the click listener
     * for every cell.
     */
    val adapter by lazy { OverviewAdapterImpl(root.context, this) }

    /**
     * Direction and wrap given here are set again in init, together with centering.
     */
    protected val layoutManager: FlexboxLayoutManager =
        FlexboxLayoutManager(root.context, FlexDirection.ROW, FlexWrap.WRAP)
    protected val recyclerView: RecyclerView =
        root.findViewById(io.moj.mobile.android.motion.generic.R.id.car_overview_menu)
    protected val statusContainer: View = root.findViewById(R.id.status_container)

    companion object {
        // Pixels of margin taken back per column when spare width is split in setPadding.
        const val ADDITIONAL_PADDING = 32
    }

    init {
        recyclerView.adapter = adapter
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.justifyContent = JustifyContent.CENTER
        layoutManager.alignItems = AlignItems.CENTER
        recyclerView.layoutManager = layoutManager
    }

    fun setData(
        asset: Asset?,
        device: Device?,
        serviceSchedule: ServiceSchedule?
    ) {
        if (asset != null && asset.isVehicle) {
            recyclerView.visibility = VISIBLE
            statusContainer.visibility = VISIBLE

            // The count before the update is compared with the count after it, so padding is
            // recomputed only when the number of items changes.
            val itemCount = adapter.itemCount

            adapter.setData(asset, device?.mojio, serviceSchedule)

            if (itemCount != adapter.itemCount) {
                setPadding(adapter.itemCount)
            }

            // Rebinds every cell even when the count is unchanged.
            adapter.notifyDataSetChanged()
        } else {
            cleanupOverview()
        }
        // The listener is told the overview is ready in both branches, including after cleanup.
        overviewMenuListener.onOverviewReady()
    }

    // AdapterView.OnItemClickListener

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // A position with no item sends a null intent to the listener.
        overviewMenuListener.onCarOverviewClicked(adapter.getItemByPosition(position)?.intent)
    }

    fun setVinRecord(vinData: VinRecord?) {
        val itemCount = adapter.itemCount
        adapter.setVinRecord(vinData)

        if (itemCount != adapter.itemCount) {
            setPadding(adapter.itemCount)
        }
        adapter.notifyDataSetChanged()
    }

    private fun setPadding(numberOfItems: Int) {
        // Deferred to just before the next draw so that recyclerView.width holds the measured
        // width, not 0.
        recyclerView.doOnPreDraw {
            val fullWidth: Float = recyclerView.width.toFloat()

            val horizontalItemPadding =
                if (numberOfItems == 4 || numberOfItems == 2) {
                    recyclerView.context.resources.getDimension(R.dimen.overview_item_padding_enlarged)
                        .roundToInt()
                } else {
                    recyclerView.context.resources.getDimension(R.dimen.overview_item_padding_normal)
                        .roundToInt()
                }
            // The width of one cell: the icon width plus the chosen padding on both sides.
            val itemSize: Float = recyclerView.context.resources
                .getDimension(R.dimen.item_menu_image_width) + horizontalItemPadding * 2

            val allColumnsFillingRatio = fullWidth / itemSize

            // Zero items or more than six leave all padding unchanged.
            val columns = when (numberOfItems) {
                1 -> 1
                2, 4 -> 2
                3, 5, 6 -> 3
                else -> return@doOnPreDraw
            }

            // Example: width 1080, itemSize 300 and 3 items give a ratio of 3.6, which is more
            // than 3. The margin is (1080 - 900) / 2 = 90, scaled to 81. Because 162 > 96, the
            // adapter padding becomes 16 and each side of the RecyclerView gets 81 - 48 = 33.
            if (allColumnsFillingRatio > columns) {
                // if there is any space for the horizontal padding let's use it
                val horizontalMargin = (fullWidth - itemSize * columns) / 2
                val scaledMargin = (horizontalMargin * 0.9).roundToInt()

                val horizontalPadding =
                    if (scaledMargin * 2 > columns * ADDITIONAL_PADDING) {
                        adapter.padding = 16
                        scaledMargin - columns * ADDITIONAL_PADDING / 2
                    } else {
                        adapter.padding = 0
                        0
                    }
                recyclerView.setPadding(
                    horizontalPadding,
                    recyclerView.paddingTop,
                    horizontalPadding,
                    recyclerView.paddingBottom
                )
            } else {
                // reset padding
                adapter.padding = 0
                // When the columns do not fit with spare room, the side padding of both the
                // RecyclerView and the cells is cleared.
                recyclerView.setPadding(0, recyclerView.paddingTop, 0, recyclerView.paddingBottom)
            }
        }
    }

    /**
     * Recomputes padding for the current item count once the expanded menu has a real size.
     */
    fun onOverviewExpanded() {
        // waits until the menu has been measured before recalculating its padding
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Layout passes with a zero width or height leave the listener registered. It
                // removes itself on the first sized pass, so each call runs setPadding once.
                if (recyclerView.measuredWidth > 0 && recyclerView.measuredHeight > 0) {
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    setPadding(adapter.itemCount)
                }
            }
        })
    }

    /**
     * Hides both views and empties the adapter; setData calls this for a null or non-vehicle
     * asset.
     */
    fun cleanupOverview() {
        recyclerView.visibility = GONE
        statusContainer.visibility = GONE
        adapter.clear()
    }
}
