// Stand-in for MPAndroidChart's XAxis (not served by the registry): only the members this app calls.
package com.github.mikephil.charting.components;

/** The bottom axis. Labels are placed on multiples of the granularity. */
public class XAxis extends AxisBase {
    private float granularity = 1f;

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }
}
