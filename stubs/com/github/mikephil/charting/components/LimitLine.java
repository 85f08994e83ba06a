// Stand-in for MPAndroidChart's LimitLine (not served by the registry): only the members this app calls.
package com.github.mikephil.charting.components;

/** A horizontal line at a fixed value, with a label. */
public class LimitLine {
    private final float limit;
    private String label = "";
    private int lineColor;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
}
