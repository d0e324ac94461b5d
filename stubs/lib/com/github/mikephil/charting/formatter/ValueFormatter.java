// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): no registry serves it; only the members the app calls.
package com.github.mikephil.charting.formatter;

/** Turns a value (bar value or axis position) into the text drawn for it. */
public class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
