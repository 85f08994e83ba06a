// Stand-in for MPAndroidChart's ValueFormatter (not served by the registry): only the members this app calls.
package com.github.mikephil.charting.formatter;

/** Turns an axis value into its label text. Subclasses override getFormattedValue. */
public abstract class ValueFormatter {

    public ValueFormatter() {
    }

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
