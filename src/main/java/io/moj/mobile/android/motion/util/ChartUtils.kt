package io.moj.mobile.android.motion.util

import android.content.Context
import androidx.annotation.ColorInt
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.LineDataSet

/**
 * The shared look of the app's line charts.
 */
object ChartUtils {

    /**
     * Values are read on the left axis only, and the x axis steps by one column.
     */
    fun formatLineChart(chart: LineChart) {
        chart.axisRight.isEnabled = false
        chart.xAxis.granularity = 1f
    }

    fun formatLimitLine(context: Context, limitLine: LimitLine, @ColorInt color: Int) {
        limitLine.lineColor = color
    }

    fun formatLineDataSet(context: Context, dataSet: LineDataSet, @ColorInt color: Int) {
        dataSet.color = color
    }
}
