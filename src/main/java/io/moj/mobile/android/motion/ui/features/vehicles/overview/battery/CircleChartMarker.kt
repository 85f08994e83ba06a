package io.moj.mobile.android.motion.ui.features.vehicles.overview.battery

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import io.moj.mobile.module.utility.android.view.ViewUtils

/**
 * Marks the selected point of a line chart with a filled circle in the color of its data set.
 */
class CircleChartMarker(context: Context) : IMarker {

    private val radius = ViewUtils.dpToPx(context.resources, RADIUS_DP)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    /**
     * Takes its color from the first of [dataSets].
     */
    fun forDataSets(vararg dataSets: LineDataSet): CircleChartMarker = apply {
        dataSets.firstOrNull()?.let { paint.color = it.color }
    }

    override fun refreshContent(e: Entry, highlight: Highlight) {
    }

    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        canvas.drawCircle(posX, posY, radius, paint)
    }

    companion object {
        private const val RADIUS_DP = 6
    }
}
