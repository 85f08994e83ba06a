/*
 * Drives a battery-voltage line chart card. It groups vehicle voltage aggregates into fourteen
 * daily columns, plots the days that have readings, and shows the value and date of the selected
 * point in text views. setBatteryData is the entry point and runs the alert check, prepareData
 * (which calls getFilteredData), handleColumns and configureChart in that order. The shared
 * columnToTimestampMap links each x column to a timestamp. The x-axis formatter, the selection
 * handler and the accessibility text all read that map, so it must be filled before the chart is
 * drawn. Axis bounds and the low-voltage limit line depend on the isZte flag.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.battery

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.collection.SparseArrayCompat
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.VoltageUnit
import io.moj.java.sdk.model.values.Aggregate
import io.moj.java.sdk.model.values.Voltage
import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.VehicleAggregate
import io.moj.mobile.android.motion.ui.settings.notifications.details.NotificationDetailActivity
import io.moj.mobile.android.motion.util.ChartUtils
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.getFormattedBatteryAlertTimestamp
import io.moj.mobile.android.motion.util.extension.hasBatteryAlert
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.mobile.module.utility.android.view.ViewUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.util.AccessibilityUtils
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.base.util.LocalTimeUtils
import io.moj.motion.base.util.UnitConversionManager
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.Interval

/**
 * Handles both chart selections and taps on the battery alert row. Every view below is looked up
 * in root when the presenter is built, so root must already contain all of those ids.
 */
class CarStatusBatteryChartPresenter(
    private val root: View,
    private val unitManager: UnitConversionManager,
    private val isZte: Boolean
) : OnChartValueSelectedListener, View.OnClickListener {

    companion object {
        private const val AXIS_Y_MAX = 14F
        private const val AXIS_Y_MIN_CALAMP = 10F
        private const val AXIS_Y_MIN_ZTE = 11F
        private const val AXIS_Y_LABEL_COUNT_CALAMP = 9
        private const val AXIS_Y_LABEL_COUNT_ZTE = 8
        /**
         * Thirteen days back plus today gives fourteen daily buckets, which map to x indices 0
         * through 13.
         */
        const val MINUS_DAYS_FROM_NOW = 13
        const val MINUS_BI_WEEK_FROM_NOW = 14
        /**
         * Device-specific low-voltage thresholds; graphLowLimit picks one by isZte and places the
         * limit line there.
         */
        private const val CALAMP_LOW_BATTERY_VOLTAGE_THRESHOLD = 11.2F
        private const val ZTE_LOW_BATTERY_VOLTAGE_THRESHOLD = 11.5f
        /**
         * Column budget: when prepareData has more rows than this, it merges neighbouring rows in
         * pairs until the count fits.
         */
        private const val MAX_DATAPOINTS_TO_DISPLAY = 15

        /**
         * Abbreviated month with day and year, used for the title range and the selected-point
         * date.
         */
        private const val DATE_FORMAT_WITH_YEAR = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH
    }

    private val voltageContainer: View = root.findViewById(R.id.voltage_container)
    private val voltageTextView: TextView = root.findViewById(R.id.txt_voltage)
    private val dateContainer: View = root.findViewById(R.id.date_container)
    private val dateTextView: TextView = root.findViewById(R.id.txt_date)
    private val dateUnitTextView: TextView = root.findViewById(R.id.date_time_unit)
    private val chartTitleTextView: TextView = root.findViewById(R.id.txt_title)

    private val chart: LineChart = root.findViewById(R.id.chart_battery)

    private val infoViews: View = root.findViewById(R.id.battery_info_container)
    private val emptyChartData: TextView = root.findViewById(R.id.no_chart_data_message)

    private val context = root.context

    private var vehicle: Vehicle? = null

    /**
     * Maps a column index (an entry's x value) to epoch millis. It is replaced wholesale on each
     * setBatteryData and read later by the formatters and the selection handler.
     */
    private val columnToTimestampMap = SparseArrayCompat<Long?>()

    private val graphLowLimit = if (isZte) ZTE_LOW_BATTERY_VOLTAGE_THRESHOLD else CALAMP_LOW_BATTERY_VOLTAGE_THRESHOLD
    /**
     * Midnight in local time thirteen days before now, computed once when the presenter is built.
     * It starts the first day bucket and is the date used for a leading empty column.
     */
    private val START_DATE = DateTime(LocalTimeUtils.getCurrentLocalTime(context)).minusDays(MINUS_DAYS_FROM_NOW).withTimeAtStartOfDay()

    /**
     * One shared limit line; configureAxisLeft removes all limit lines and re-adds this one, so
     * repeated calls never stack copies.
     */
    private val mediumSeverityLimitLine: LimitLine = LimitLine(graphLowLimit).apply {
        label = context.getString(R.string.car_status_battery_graph_limit_line_medium)
    }

    init {
        // configure chart
        ChartUtils.formatLineChart(chart)
        // configure limit line
        ChartUtils.formatLimitLine(context, mediumSeverityLimitLine, context.resolveColorAttr(R.attr.statusTwoColor))
        // configure title
        chartTitleTextView.setTextColor(root.context.resolveColorAttr(R.attr.bodyTextTwoColor))

        // Both stay hidden until setBatteryData or showEmptyChart makes the card visible.
        infoViews.visibility = View.GONE
        root.visibility = View.GONE
        chart.apply {
            getPaint(Chart.PAINT_INFO).apply {
                textSize = ViewUtils.spToPx(context.resources, 17)
                color = chart.context.resolveColorAttr(R.attr.bodyTextOneColor)
            }

            // Both axes wrap plain lambdas in AxisFormatter. The x labels read
            // columnToTimestampMap at draw time, so they follow whatever map is current.
            axisLeft.valueFormatter = AxisFormatter(yAxisFormatter())
            axisRight.isEnabled = false

            xAxis.valueFormatter = AxisFormatter(xAxisFormatter())

            // listen for interactions and update text
            setOnChartValueSelectedListener(this@CarStatusBatteryChartPresenter)
        }
    }

    /**
     * Truncates x to find its column. It returns null when that column has no timestamp, which
     * leaves the date text empty.
     */
    private fun getDateForEntryValue(e: Entry): String? {
        val timestamp = columnToTimestampMap[e.x.toInt()]
        return timestamp?.let { DateUtils.formatDateTime(root.context, it, DATE_FORMAT_WITH_YEAR) }
    }

    /**
     * Fills the info views for the tapped point and sets matching accessibility descriptions for
     * the voltage and date containers.
     */
    override fun onValueSelected(e: Entry, h: Highlight) {
        Event.CAR_OVERVIEW_BATTERY_VOLTAGE_GRAPH_TAPPED.track(context)
        val value = e.y
        // Uses the default locale for display only. Entry y values were already rounded to one
        // decimal in prepareData, so this shows the same digit.
        val formattedValue = String.format(Locale.getDefault(), "%.1f", value)
        voltageTextView.text = formattedValue

        val date = getDateForEntryValue(e)
        dateTextView.text = date
        dateUnitTextView.setText(R.string.car_status_battery_date)

        val batteryDescription: String = dateTextView.context.getString(R.string.accessibility_average_voltage)
        voltageContainer.contentDescription = AccessibilityUtils.processStringsForContentDescription(batteryDescription, formattedValue)

        val dateDescription: String = dateTextView.context.getString(R.string.car_status_battery_date)
        dateContainer.contentDescription = AccessibilityUtils.processStringsForContentDescription(dateDescription, date)
    }

    override fun onNothingSelected() {
        // no-op
    }

    /**
     * Only the battery alert row is handled; without a stored vehicle the tap does nothing. It
     * opens the battery prediction detail with the warning timestamp converted to millis.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.battery_alert -> vehicle?.let {
                val context = root.context
                val vehicleId = it.id
                val vehicleName = VehicleUtils.normalizeVehicleName(this.context, it)
                val batteryPredictiveWarningTimestamp = it.predictiveMaintenance?.batteryPredictiveWarning?.timestamp
                val timestamp = TimeUtils.convertTimestampToMillis(batteryPredictiveWarningTimestamp)
                context.startActivity(
                    NotificationDetailActivity.newIntentForBatteryPrediction(context, vehicleId, null, vehicleName,  timestamp, false),
                )
            }
        }
    }

    fun showEmptyChart() {
        root.visibility = View.VISIBLE
    }

    /**
     * Stores the vehicle for later alert taps, then rebuilds columns and entries from scratch. The
     * card becomes visible in both branches, but the info views are shown only when at least one
     * voltage entry exists.
     */
    internal fun setBatteryData(data: List<VehicleAggregate>?, vehicle: Vehicle?) {
        this.vehicle = vehicle

        vehicle?.let {
            checkBatteryAlert(it)
        }

        val (columnToTimestampMap, voltageEntries) = prepareData(data)

        // Must run before configureChart, because the content description and the initial
        // highlight both read the field this fills.
        handleColumns(columnToTimestampMap)

        if (voltageEntries.isEmpty()) {
            root.visibility = View.VISIBLE
            infoViews.visibility = View.GONE
        } else {
            root.visibility = View.VISIBLE
            infoViews.visibility = View.VISIBLE

            configureChart(voltageEntries)
        }
    }

    /**
     * Copies the new column map into the shared field and titles the chart with the first and last
     * column dates. Keys are always 0..n-1 in order, so size minus one is the last column; a
     * missing timestamp falls back to epoch zero.
     */
    private fun handleColumns(columnToTimestampMap: SparseArrayCompat<Long?>) {
        this.columnToTimestampMap.clear()
        this.columnToTimestampMap.putAll(columnToTimestampMap)
        val size = columnToTimestampMap.size()
        if (size > 0) {
            val mindateTimestamp = columnToTimestampMap[0] ?: 0
            val minDate = DateUtils.formatDateTime(root.context, mindateTimestamp, DATE_FORMAT_WITH_YEAR)

            val maxDateTimestamp = columnToTimestampMap[columnToTimestampMap.size() - 1] ?: 0
            val maxDate = DateUtils.formatDateTime(root.context, maxDateTimestamp, DATE_FORMAT_WITH_YEAR)
            chartTitleTextView.text = context.getString(R.string.car_status_battery_life_period_title, minDate, maxDate)
        }
    }

    /**
     * Turns the daily aggregates into chart entries and a column-to-timestamp map. Every row takes
     * one column index, whether or not it has data, so empty days keep their place on the x axis.
     * Null or empty input returns two empty collections.
     */
    private fun prepareData(data: List<VehicleAggregate>?): Pair<SparseArrayCompat<Long?>, ArrayList<Entry>> {
        val columnToTimestampMap = SparseArrayCompat<Long?>()

        val voltageEntries: ArrayList<Entry> = ArrayList()

        if (data == null || data.isEmpty()) {
            root.visibility = View.VISIBLE
            return Pair(columnToTimestampMap, voltageEntries)
        }

        var filteredData = getFilteredData(data)

        if (filteredData.size > 30) {
            val lastIndex = filteredData.size - 1
            val fromIndex = lastIndex - 30
            filteredData = filteredData.subList(fromIndex, lastIndex)
        }

        val voltage = Voltage()

        // How many pairs must be merged to reach MAX_DATAPOINTS_TO_DISPLAY. Each merge consumes
        // two rows for one column and lowers this count by one.
        var removedDataCount = filteredData.size - MAX_DATAPOINTS_TO_DISPLAY

        var entryCount = 0

        var index = 0
        while (index < filteredData.size) {
            var average: Float?
            var endDate: Long?
            val aggregate = filteredData[index]
            if (removedDataCount > 0) {
                // merge this datapoint with the next one and skip the next one
                index++
                val nextAggregate = filteredData[index]
                // On the last merge the pair takes the second row's average alone; otherwise
                // getAverage combines both rows.
                average = if (removedDataCount == 1) {
                    nextAggregate.average
                } else {
                    getAverage(aggregate, nextAggregate)
                }
                endDate = nextAggregate.endDate
                removedDataCount--
            } else {
                average = aggregate.average
                endDate = aggregate.endDate
            }

            // A zero or null average marks a day with no readings. No entry is plotted, but the
            // column still gets a date: the previous column's timestamp plus one day, or
            // START_DATE for column 0. For example, if column 3 ended at noon on some day and
            // column 4 is empty, column 4 is labelled noon of the next day.
            if (average == null || average == 0F) {
                //it's a potential date range
                columnToTimestampMap.put(
                    entryCount,
                    if (!columnToTimestampMap.isEmpty) {
                        val date = DateTime(columnToTimestampMap.valueAt(columnToTimestampMap.size() - 1)).plusDays(1)
                        date.millis
                    } else {
                        START_DATE.millis
                    }
                )
            } else {
                voltage.value = SanityUtils.getValue(average)
                // Falls back to millivolts when the row's unit key gives no VoltageUnit.
                voltage.voltageUnit = VoltageUnit.fromKey(filteredData[index].units) ?: VoltageUnit.MILLIVOLTS
                // Rounds through a US-locale string so the decimal point always parses back. For
                // example, 12.46 V becomes "12.5" and then 12.5f.
                val displayedVoltage = String.format(Locale.US, "%.1f", unitManager.convert(voltage)).toFloat()
                voltageEntries.add(Entry(entryCount.toFloat(), displayedVoltage))
                columnToTimestampMap.put(entryCount, endDate)
            }
            entryCount++
            index++
        }

        return Pair(columnToTimestampMap, voltageEntries)
    }

    /**
     * Builds the single data set, sets both axes, attaches the marker and assigns the data.
     * invalidate redraws before the content description is rebuilt.
     */
    private fun configureChart(entries: ArrayList<Entry>) = with(chart) {
        val lineDataSet = LineDataSet(entries, context.getString(R.string.car_status_battery_volts)).apply {
            ChartUtils.formatLineDataSet(context, this, context.resolveColorAttr(R.attr.accentOneColor))
        }

        configureXAxis(this, entries)
        configureAxisLeft(this, entries)

        marker = CircleChartMarker(context).forDataSets(lineDataSet)

        data = LineData(lineDataSet)

        invalidate()
        configureContentDescription(this, entries)

        // If nothing is highlighted yet, it highlights the newest entry. This reaches
        // onValueSelected through the chart listener, so the info views start filled and the tap
        // analytics event is also sent.
        if (!chart.valuesToHighlight()) {
            if (lineDataSet.entryCount > 0)
                entries.last().let { highlightValue(it.x, 0) }
        }
    }

    /**
     * Fixes the range to the fourteen columns 0..13 and labels every other day. The entries
     * argument is not read here.
     */
    private fun configureXAxis(chart: LineChart, entries: ArrayList<Entry>) = with(chart.xAxis) {
        granularity = 2f
        axisMaximum = MINUS_DAYS_FROM_NOW.toFloat()
        axisMinimum = 0f
    }

    private fun configureAxisLeft(lineChart: LineChart, entries: ArrayList<Entry>) = with(lineChart.axisLeft) {
        axisMaximum = calculateMaxY(entries)
        axisMinimum = calculateMinY(entries)
        setLabelCount(if (isZte) AXIS_Y_LABEL_COUNT_ZTE else AXIS_Y_LABEL_COUNT_CALAMP, true)
        removeAllLimitLines()
        addLimitLine(mediumSeverityLimitLine)
    }

    /**
     * Starts from the device minimum and lowers it to leave 0.5 V below the lowest point. For
     * example, with ZTE and a point at 11.3, minY becomes 10.8.
     */
    private fun calculateMinY(entries: java.util.ArrayList<Entry>): Float {
        var minY = if (isZte) AXIS_Y_MIN_ZTE else AXIS_Y_MIN_CALAMP
        entries.forEach {
            val diff = it.y - 0.5f
            if (diff < minY) {
                minY = diff
            }
        }
        return minY
    }

    /**
     * Starts from 14 V and raises it to keep 0.5 V above the highest point. For example, a point
     * at 14.2 gives 14.7.
     */
    private fun calculateMaxY(entries: java.util.ArrayList<Entry>): Float {
        var maxY = AXIS_Y_MAX
        entries.forEach {
            val diff = it.y + 0.5f
            if (diff > maxY) {
                maxY = diff
            }
        }
        return maxY
    }

    /**
     * Reads the graph name, the low limit in volts, the entry count with a plural label, and one
     * "date value" pair per entry. It relies on columnToTimestampMap already holding the current
     * columns.
     */
    private fun configureContentDescription(chart: LineChart, entries: java.util.ArrayList<Entry>) = with(chart) {
        val entryCount = entries.size.toString()

        val entryslist = entries.map { "${getDateForEntryValue(it)} ${it.y}" }.toTypedArray()
        contentDescription =
            AccessibilityUtils.processStringsForContentDescription(
                context.getString(R.string.accessibility_battery_graph),
                "${context.getString(R.string.accessibility_low_limit_is)} $graphLowLimit${context.getString(R.string.volts)}",
                "$entryCount ${context.resources.getQuantityString(R.plurals.datasets, entries.size)}",
                * entryslist
            )
    }

    /**
     * Swaps the chart for the no-data message; resetEmptyMessage swaps them back.
     */
    fun setEmptyMessage() = with(chart) {
        chart.visibility = View.GONE
        emptyChartData.visibility = View.VISIBLE
    }

    fun resetEmptyMessage() = with(chart) {
        chart.visibility = View.VISIBLE
        emptyChartData.visibility = View.GONE
    }

    /**
     * Only shows the alert row, sets its timestamp text and wires the tap to onClick; it never
     * hides the row.
     */
    private fun checkBatteryAlert(vehicle: Vehicle) {
        if (vehicle.hasBatteryAlert()) {
            val batteryAlertContainer = root.findViewById<View>(R.id.battery_alert)
            batteryAlertContainer.visibility = View.VISIBLE
            batteryAlertContainer.findViewById<TextView>(R.id.txt_event_time).text = vehicle.getFormattedBatteryAlertTimestamp(batteryAlertContainer.context)
            batteryAlertContainer.setOnClickListener(this)
        }
    }

    /**
     * Always returns one row per day for the fourteen days from START_DATE, oldest first. Each row
     * is the count-weighted mean of the aggregates whose endDate falls in that day. Days without
     * usable aggregates get average 0, count 0 and a null endDate.
     */
    private fun getFilteredData(data: List<VehicleAggregate>): List<VehicleAggregate> {
        val map2WeekRange = hashMapOf<Interval, ArrayList<VehicleAggregate>>()
        val start: DateTime = START_DATE
        // one-day ranges, starting at START_DATE
        for (i in 0..MINUS_DAYS_FROM_NOW) {
            val startDay = DateTime(start.millis).plusDays(i)
            val end = startDay.plusDays(1)
            map2WeekRange[Interval(startDay.millis, end.millis)] = arrayListOf<VehicleAggregate>()
        }

        // Sorting by interval end puts the days in chronological order; the HashMap alone has no
        // order.
        val sortedMap2WeaksRange = map2WeekRange.toSortedMap(compareBy<Interval> { it.endMillis })

        data.forEach {
            val endDate = it.endDate
            // Aggregates with no endDate or ending before START_DATE are dropped. A Joda interval
            // includes its start but not its end, so each remaining timestamp lands in at most one
            // day, and anything after today's end lands in none.
            if (endDate != null && endDate >= START_DATE.millis) {
                sortedMap2WeaksRange.keys.forEach { key ->
                    if (key.contains(endDate)) {
                        sortedMap2WeaksRange[key]?.add(it)
                    }
                }
            }
        }

        val resultList = arrayListOf<VehicleAggregate>()

        sortedMap2WeaksRange.entries.forEach { entry ->
            val values = entry.value
            val averageEntry = VehicleAggregate()

            var totalAverageData = 0F
            var totalCount = 0
            var endDate: Long? = null
            // Only aggregates with average, count and endDate all set are counted. For example,
            // 12.0 with count 2 plus 13.0 with count 1 gives 37 / 3 ≈ 12.33. The row's endDate is
            // the last counted aggregate in input order.
            values.forEach { agg ->
                if (agg.average != null && agg.count != null && agg.endDate != null) {
                    totalAverageData += ((agg.average ?: 0F) * (agg.count ?: 0))
                    totalCount += agg.count ?: 0
                    endDate = agg.endDate
                }
            }

            // A zero count leaves the average at 0, and prepareData treats that as an empty day.
            var averageValue = 0F
            if (totalCount != 0) {
                averageValue = totalAverageData / totalCount
            }

            averageEntry.average = averageValue
            averageEntry.count = totalCount
            averageEntry.endDate = endDate
            resultList.add(averageEntry)
        }
        return resultList
    }

    /**
     * A side counts as valid when its average is non-null and its count is nonzero. Two valid
     * sides give the plain mean of their averages, one valid side gives its own average, and none
     * gives null.
     */
    private fun getAverage(aggregate1: Aggregate, aggregate2: Aggregate): Float? {
        return if (aggregate1.average != null && SanityUtils.getValue(aggregate1.count) != 0) {
            if (aggregate2.average != null && SanityUtils.getValue(aggregate2.count) != 0) {
                (aggregate1.average!! + aggregate2.average!!) / 2
            } else {
                aggregate1.average
            }
        } else {
            if (aggregate2.average != null && SanityUtils.getValue(aggregate2.count) != 0) {
                aggregate2.average
            } else {
                null
            }
        }
    }

    private fun yAxisFormatter(): (value: Float) -> String {
        return { value: Float ->
            value.toString()
        }
    }

    private fun xAxisFormatter(): (value: Float) -> String {
        return { value: Float ->
            val timestamp = columnToTimestampMap[value.toInt()] ?: 0
            ContentUtils.formatMonthDayNumeric(context, timestamp)
        }
    }

    /**
     * Adapts a Float-to-String lambda to the chart library's ValueFormatter.
     */
    inner class AxisFormatter(private val formatter: (value: Float) -> String) : ValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            return formatter(value)
        }
    }
}
