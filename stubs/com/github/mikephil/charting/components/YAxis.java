// Stand-in for MPAndroidChart's YAxis (not served by the registry): only the members this app calls.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A side axis: label count and the limit lines drawn across the chart. */
public class YAxis extends AxisBase {
    private int labelCount = 6;
    private boolean forceLabels = false;
    private final List<LimitLine> limitLines = new ArrayList<>();

    /** With force, the labels are spread evenly from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, count);
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return Collections.unmodifiableList(limitLines);
    }
}
