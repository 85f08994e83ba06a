// Stand-in for MPAndroidChart's LineChart (not served by the registry): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws each data set as a polyline over the left axis range, with axis labels, limit lines and
 * the highlighted point (plus the marker, if any). A tap highlights the nearest point.
 */
public class LineChart extends Chart {
    private static final String NO_DATA_TEXT = "No chart data available.";

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private IMarker marker;
    private Highlight highlight;
    private OnChartValueSelectedListener listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint limitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private float minX, maxX, minY, maxY;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(2));
        linePaint.setColor(Color.BLACK);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextSize(sp(10));
        limitPaint.setColor(Color.RED);
        limitPaint.setStrokeWidth(dp(1));
        limitPaint.setTextSize(sp(10));
        highlightPaint.setColor(Color.DKGRAY);
        highlightPaint.setStrokeWidth(dp(1));
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    /** Keeps any current highlight, so a data refresh does not drop the user's selection. */
    public void setData(LineData data) {
        // Unlike MPAndroidChart, where setData leaves the redraw to a later invalidate() call,
        // this stub redraws at once.
        this.data = data;
        invalidate();
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** True when a point is highlighted. */
    public boolean valuesToHighlight() {
        return highlight != null;
    }

    /**
     * Highlights the point of the given data set nearest to x and tells the listener. An invalid
     * data set index, or an empty set, clears the highlight (and the listener hears
     * onNothingSelected).
     */
    public void highlightValue(float x, int dataSetIndex) {
        Entry e = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()) {
            e = nearestEntry(data.getDataSetByIndex(dataSetIndex), x);
        }
        select(e, dataSetIndex);
    }

    private void select(Entry e, int dataSetIndex) {
        highlight = e == null ? null : new Highlight(e.getX(), e.getY(), dataSetIndex);
        invalidate();
        if (listener != null) {
            if (e == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(e, highlight);
            }
        }
    }

    private static Entry nearestEntry(LineDataSet set, float x) {
        Entry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                best = e;
            }
        }
        return best;
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            if (data.getDataSetByIndex(i).getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasEntries()) {
            return super.onTouchEvent(event);
        }
        // Only a finger lifting is handled. Unlike MPAndroidChart, there is no drag or zoom, a
        // release after a swipe still selects, and tapping the highlighted point again selects it
        // again rather than clearing it.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            computeLayout();
            Entry best = null;
            int bestSet = -1;
            float bestDistance = Float.MAX_VALUE;
            for (int s = 0; s < data.getDataSetCount(); s++) {
                LineDataSet set = data.getDataSetByIndex(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float distance = (float) Math.hypot(px(e.getX()) - event.getX(), py(e.getY()) - event.getY());
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = e;
                        bestSet = s;
                    }
                }
            }
            select(best, bestSet);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            Paint info = getPaint(PAINT_INFO);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, info);
            return;
        }
        computeLayout();
        float textHeight = labelPaint.getTextSize();

        // y labels: left axis on the left edge, right axis (same range) on the right edge
        int count = axisLeft.getLabelCount();
        float[] yValues = yLabelValues(count, axisLeft.isForceLabelsEnabled());
        for (float v : yValues) {
            float y = py(v) + textHeight / 3f;
            if (axisLeft.isEnabled()) {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(v), content.left - dp(4), y, labelPaint);
            }
            // The right labels reuse the left axis's values and range, whereas MPAndroidChart
            // scales the right axis from its own data sets.
            if (axisRight.isEnabled()) {
                labelPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(axisRight.getValueFormatter().getFormattedValue(v), content.right + dp(4), y, labelPaint);
            }
        }

        // x labels on multiples of the granularity
        if (xAxis.isEnabled()) {
            labelPaint.setTextAlign(Paint.Align.CENTER);
            float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
            int drawn = 0;
            // A label goes on every multiple of the granularity, up to 100 of them. MPAndroidChart
            // instead spaces out about its label count of labels and treats granularity only as
            // the smallest gap.
            for (float v = (float) Math.ceil(minX / step) * step; v <= maxX && drawn < 100; v += step, drawn++) {
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v), px(v), content.bottom + textHeight + dp(4), labelPaint);
            }
        }

        // limit lines of both axes
        limitPaint.setTextAlign(Paint.Align.RIGHT);
        // The limit lines' own colours are ignored here, so every line and label is red.
        drawLimitLines(canvas, axisLeft);
        drawLimitLines(canvas, axisRight);

        // one polyline per data set
        Path path = new Path();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    path.moveTo(px(e.getX()), py(e.getY()));
                } else {
                    path.lineTo(px(e.getX()), py(e.getY()));
                }
            }
            // Every set is drawn as a plain black line: the set's colour is ignored and, unlike
            // MPAndroidChart's default, no circles mark the points.
            canvas.drawPath(path, linePaint);
        }

        // the highlighted point: a vertical line and the marker
        if (highlight != null && highlight.getDataSetIndex() < data.getDataSetCount()) {
            Entry e = nearestEntry(data.getDataSetByIndex(highlight.getDataSetIndex()), highlight.getX());
            if (e != null) {
                float x = px(e.getX());
                // Only the vertical indicator is drawn, while MPAndroidChart by default also draws
                // a horizontal one.
                canvas.drawLine(x, content.top, x, content.bottom, highlightPaint);
                if (marker != null) {
                    marker.refreshContent(e, highlight);
                    marker.draw(canvas, x, py(e.getY()));
                }
            }
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        for (LimitLine line : axis.getLimitLines()) {
            float y = py(line.getLimit());
            canvas.drawLine(content.left, y, content.right, y, limitPaint);
            if (line.getLabel() != null) {
                canvas.drawText(line.getLabel(), content.right - dp(2), y - dp(2), limitPaint);
            }
        }
    }

    /** Evenly spread when forced; otherwise on a rounded step inside the range. */
    private float[] yLabelValues(int count, boolean force) {
        float range = maxY - minY;
        if (force) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = minY + range * i / (count - 1);
            }
            return values;
        }
        double raw = range / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.ceil(raw / magnitude) * magnitude;
        double first = Math.ceil(minY / step) * step;
        int n = (int) Math.floor((maxY - first) / step) + 1;
        float[] values = new float[Math.max(0, n)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    /** Works out the value ranges (axis limits, else the data's) and the plotting rectangle. */
    private void computeLayout() {
        float dMinX = Float.MAX_VALUE, dMaxX = -Float.MAX_VALUE, dMinY = Float.MAX_VALUE, dMaxY = -Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                dMinX = Math.min(dMinX, e.getX());
                dMaxX = Math.max(dMaxX, e.getX());
                dMinY = Math.min(dMinY, e.getY());
                dMaxY = Math.max(dMaxY, e.getY());
            }
        }
        // The ranges fit the data exactly, whereas MPAndroidChart's y axes add 10% space above and
        // below by default.
        minX = pick(xAxis.getAxisMinimum(), dMinX);
        maxX = pick(xAxis.getAxisMaximum(), dMaxX);
        minY = pick(axisLeft.getAxisMinimum(), dMinY);
        maxY = pick(axisLeft.getAxisMaximum(), dMaxY);
        if (maxX <= minX) {
            maxX = minX + 1f;
        }
        if (maxY <= minY) {
            maxY = minY + 1f;
        }
        float pad = dp(8);
        float left = getPaddingLeft() + pad + (axisLeft.isEnabled() ? labelWidth(axisLeft) : 0);
        float right = getWidth() - getPaddingRight() - pad - (axisRight.isEnabled() ? labelWidth(axisRight) : 0);
        float top = getPaddingTop() + pad;
        float bottom = getHeight() - getPaddingBottom() - pad - (xAxis.isEnabled() ? labelPaint.getTextSize() + dp(4) : 0);
        content.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
    }

    private static float pick(float axisValue, float dataValue) {
        return Float.isNaN(axisValue) ? dataValue : axisValue;
    }

    private float labelWidth(AxisBase axis) {
        return Math.max(labelPaint.measureText(axis.getValueFormatter().getFormattedValue(minY)),
                labelPaint.measureText(axis.getValueFormatter().getFormattedValue(maxY))) + dp(4);
    }

    private float px(float x) {
        return content.left + (x - minX) / (maxX - minX) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - minY) / (maxY - minY) * content.height();
    }
}
