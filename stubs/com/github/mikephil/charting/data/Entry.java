// Stand-in for MPAndroidChart's Entry (not served by the registry): only the members this app calls.
package com.github.mikephil.charting.data;

/** One chart point: an x and a y value. */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
