// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): no registry serves it; only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A plain bar chart: one slot per entry across the width (widened by the view-port's x zoom), bar heights
 * scaled between the left axis minimum and maximum, optional value text over each bar and x labels under it.
 * A tap selects the bar under it and tells the listener.
 */
public class BarChart extends View {
    /**
     * In this stub onDraw never draws the description, the legend, any axis line, grid line or y
     * label, all of which MPAndroidChart draws; of the x axis it reads only the enabled and label
     * flags, text style and formatter, and it ignores position and rotation.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BarData mData;
    private OnChartValueSelectedListener mListener;
    private Highlight mHighlight;
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = Color.BLACK;
    private boolean mDrawBarShadow = false;
    private boolean mDrawGridBackground = false;
    private boolean mFitBars = false;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;

    public BarChart(Context context) {
        super(context);
    }

    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public BarData getData() { return mData; }

    public void setData(BarData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { mListener = listener; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setNoDataTextColor(int color) { mNoDataTextColor = color; }
    /**
     * The shadow, grid-background and fit-bars flags are only stored here: onDraw draws no bar
     * shadows or grid background, and fitBars does not widen the x range as it does in
     * MPAndroidChart.
     */
    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setFitBars(boolean enabled) { mFitBars = enabled; }
    public boolean isScaleXEnabled() { return mScaleXEnabled; }
    public void setScaleXEnabled(boolean enabled) { mScaleXEnabled = enabled; }
    public boolean isScaleYEnabled() { return mScaleYEnabled; }
    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }

    public Highlight getHighlighted() { return mHighlight; }

    /** Highlights the bar at x in the given data set (dataIndex is kept for the caller's shape only). */
    public void highlightValue(float x, int dataSetIndex, int dataIndex) {
        BarDataSet set = mData == null ? null : mData.getDataSetByIndex(dataSetIndex);
        BarEntry entry = set == null ? null : set.getEntryForXValue(x);
        mHighlight = entry == null ? null : new Highlight(entry.getX(), entry.getY(), dataSetIndex);
        invalidate();
    }

    private int entryCount() {
        return mData == null ? 0 : mData.getEntryCount();
    }

    private float slotWidth() {
        float scale = mViewPortHandler.getScaleX();
        if (scale <= 0f) scale = 1f;
        int count = Math.max(1, entryCount());
        return getWidth() * scale / count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || entryCount() == 0) {
            mPaint.setColor(mNoDataTextColor);
            mPaint.setTextSize(spToPx(12f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float labelSpace = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? spToPx(mXAxis.getTextSize()) * 2f : 0f;
        float chartHeight = getHeight() - labelSpace;
        // Only the left axis scales the bars here, even for a set that names the right axis.
        float min = mAxisLeft.getAxisMinimum();
        float max = mAxisLeft.getAxisMaximum();
        float range = max - min <= 0f ? 1f : max - min;
        float slot = slotWidth();
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            BarDataSet set = mData.getDataSets().get(s);
            for (BarEntry e : set.getEntries()) {
                float left = e.getX() * slot + slot * 0.15f;
                float right = e.getX() * slot + slot * 0.85f;
                float value = Math.max(min, Math.min(max, e.getY()));
                float top = chartHeight - (value - min) / range * chartHeight;
                boolean highlighted = mHighlight != null && mHighlight.getDataSetIndex() == s && mHighlight.getX() == e.getX();
                if (highlighted) {
                    int c = set.getHighLightColor();
                    mPaint.setColor(Color.argb(set.getHighLightAlpha(), Color.red(c), Color.green(c), Color.blue(c)));
                } else {
                    mPaint.setColor(set.getColor());
                }
                canvas.drawRect(left, top, right, chartHeight, mPaint);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(set.getValueTextColor());
                    mPaint.setTextSize(spToPx(set.getValueTextSize()));
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), (left + right) / 2f, top - 4f, mPaint);
                }
                if (labelSpace > 0f) {
                    mPaint.setColor(mXAxis.getTextColor());
                    mPaint.setTextSize(spToPx(mXAxis.getTextSize()));
                    canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(e.getX()), (left + right) / 2f,
                            chartHeight + labelSpace * 0.75f, mPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finished tap is handled: there is no drag, pinch zoom or fling here, whatever the
        // scale flags say, unlike MPAndroidChart, and only data set 0 is searched.
        if (event.getAction() != MotionEvent.ACTION_UP || mData == null) return true;
        float x = (float) Math.floor(event.getX() / slotWidth());
        BarDataSet set = mData.getDataSetByIndex(0);
        BarEntry entry = set == null ? null : set.getEntryForXValue(x);
        if (entry == null || entry.getX() != x) {
            mHighlight = null;
            invalidate();
            if (mListener != null) mListener.onNothingSelected();
        } else {
            mHighlight = new Highlight(entry.getX(), entry.getY(), 0);
            invalidate();
            if (mListener != null) mListener.onValueSelected(entry, mHighlight);
        }
        return true;
    }

    private float spToPx(float sp) {
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }
}
