// Stand-in for MPAndroidChart's IMarker (not served by the registry): only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Drawn by the chart at the highlighted point. */
public interface IMarker {
    /** Called before draw with the highlighted entry. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker; posX/posY is the highlighted point in view pixels. */
    void draw(Canvas canvas, float posX, float posY);
}
