/*
 * The schedule is fetched again on every resume, so coming back from an interval's details shows
 * fresh data. The result goes to an inner PagerAdapter that sorts the intervals by distance and
 * inflates one page per interval. The empty text shows when there are no intervals. A failed load
 * shows a network error whose retry calls syncData with the same request code.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.GetServiceScheduleCallback
import io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.ServiceScheduleActivity
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.ServiceInterval
import io.moj.motion.base.core.model.ServiceSchedule
import io.moj.motion.base.core.model.getOnScreenServiceName
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

/**
 * The maintenance schedule of a vehicle without smart maintenance: one page per service interval
 * (by mileage), listing the services due then. A page's details button opens that interval.
 */
class ServiceSchedulePagerFragment : BaseFragment(), GetServiceScheduleCallback.Listener {

    private val vehicleId: String by lazy {
        requireArguments().getString(ServiceScheduleActivity.ARG_VEHICLE_ID).orEmpty()
    }

    private lateinit var pager: ViewPager
    private lateinit var emptyText: TextView
    /**
     * Created with the fragment, so it outlives the view and is attached to each new pager in
     * onCreateView.
     */
    private val adapter = IntervalPagerAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_service_schedule_pager, container, false)
        pager = view.findViewById(R.id.pager)
        emptyText = view.findViewById(R.id.txt_empty_description)
        pager.adapter = adapter
        activity?.setTitle(R.string.service_schedule)
        return view
    }

    override fun onResume() {
        super.onResume()
        syncData(SYNC_SERVICE_SCHEDULES)
    }

    override fun syncData(requestCode: Int) {
        if (requestCode == SYNC_SERVICE_SCHEDULES) {
            dialogHelper?.showProgress(R.string.loading)
            // The request is sent only when the client has an sfApi; GetServiceScheduleCallback
            // reports back to the two onApi methods below.
            getKoin().get<MojioClient>().sfApi?.getServiceSchedules(vehicleId)
                ?.enqueue(GetServiceScheduleCallback(this, requestCode))
        }
    }

    /**
     * A null schedule leaves the adapter with no intervals, so the empty text is shown.
     */
    override fun onApiGetServiceScheduleSuccess(serviceSchedule: ServiceSchedule?) {
        dialogHelper?.dismissProgress()
        adapter.schedule = serviceSchedule
        emptyText.visibility = if (adapter.count == 0) View.VISIBLE else View.GONE
    }

    override fun onApiGetServiceScheduleError(call: Call<ServiceSchedule>?, response: Response<ServiceSchedule>?) {
        dialogHelper?.showNetworkError(true, SYNC_SERVICE_SCHEDULES)
    }

    /**
     * The interval is passed to the activity as its distance key converted to Int, the same number
     * shown in its page title.
     */
    private fun onIntervalDetailsSelected(interval: ServiceInterval) {
        (activity as? ServiceScheduleActivity)?.onServiceScheduleDetailsSelected(interval.distanceKey.toInt(), vehicleId)
    }

    private inner class IntervalPagerAdapter : PagerAdapter() {

        /**
         * Setting the schedule re-sorts the intervals ascending by distanceKey and redraws the
         * pager, so a reload replaces every page.
         */
        var schedule: ServiceSchedule? = null
            set(value) {
                field = value
                intervals = value?.serviceIntervals.orEmpty().sortedBy { it.distanceKey }
                notifyDataSetChanged()
            }

        private var intervals: List<ServiceInterval> = emptyList()

        override fun getCount(): Int = intervals.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        /**
         * POSITION_NONE makes the ViewPager destroy and rebuild every page on
         * notifyDataSetChanged; without it, pages from the old schedule would stay on screen.
         */
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val interval = intervals[position]
            val context = container.context
            val page = LayoutInflater.from(context).inflate(R.layout.item_service_schedule_interval, container, false)
            // The title uses the schedule's distance unit, or an empty string when it has none.
            page.findViewById<TextView>(R.id.txt_title).text =
                context.getString(R.string.service_schedule_interval_title, interval.distanceKey.toInt(), schedule?.distanceUnit.orEmpty())
            // Lists the schedule items whose itemId the interval names, one per line and in the
            // schedule's order; an interval with no item list gets an empty subtitle.
            page.findViewById<TextView>(R.id.txt_subtitle).text = schedule?.serviceItems.orEmpty()
                .filter { interval.serviceItems?.contains(it.itemId) == true }
                .joinToString("\n") { it.getOnScreenServiceName(context) }
            page.findViewById<TextView>(R.id.txt_status).setText(
                if (interval.completed) R.string.service_schedule_interval_completed else R.string.service_schedule_interval_due
            )
            page.findViewById<Button>(R.id.btn_details).setOnClickListener { onIntervalDetailsSelected(interval) }
            // The page itself is returned as the key object, which is what isViewFromObject
            // compares against.
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    companion object {
        private const val SYNC_SERVICE_SCHEDULES = 1
    }
}
