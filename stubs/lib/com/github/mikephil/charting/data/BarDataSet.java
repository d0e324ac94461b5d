// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): no registry serves it; only the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import java.util.ArrayList;
import java.util.List;

/** A labelled list of bars with their colours and value-text style. */
public class BarDataSet {
    private final List<BarEntry> mEntries;
    private final String mLabel;
    private int mColor = 0xFF8CEAFF;
    private boolean mDrawValues = true;
    private int mHighLightColor = 0xFF000000;
    private int mHighLightAlpha = 120;
    private int mValueTextColor = 0xFF000000;
    private float mValueTextSize = 17f;
    private ValueFormatter mValueFormatter;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries == null ? new ArrayList<>() : entries;
        mLabel = label;
    }

    public List<BarEntry> getEntries() { return mEntries; }
    public String getLabel() { return mLabel; }
    public int getEntryCount() { return mEntries.size(); }

    /** The bar whose x is nearest to the given x, or null when there are none. */
    public BarEntry getEntryForXValue(float x) {
        BarEntry best = null;
        for (BarEntry e : mEntries) {
            // Ties keep the earlier entry, and entries need not be sorted here, unlike
            // MPAndroidChart, whose search assumes ascending x.
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) best = e;
        }
        return best;
    }

    public int getColor() { return mColor; }
    public void setColor(int color) { mColor = color; }
    public boolean isDrawValuesEnabled() { return mDrawValues; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public int getHighLightColor() { return mHighLightColor; }
    public void setHighLightColor(int color) { mHighLightColor = color; }
    public int getHighLightAlpha() { return mHighLightAlpha; }
    public void setHighLightAlpha(int alpha) { mHighLightAlpha = alpha; }
    public int getValueTextColor() { return mValueTextColor; }
    public void setValueTextColor(int color) { mValueTextColor = color; }
    public float getValueTextSize() { return mValueTextSize; }
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public ValueFormatter getValueFormatter() {
        if (mValueFormatter == null) mValueFormatter = new ValueFormatter();
        return mValueFormatter;
    }
    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }
    public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }
    /**
     * This value is only stored, because this stub's BarChart scales every set against the left
     * axis, while MPAndroidChart uses the axis named here.
     */
    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }
}
