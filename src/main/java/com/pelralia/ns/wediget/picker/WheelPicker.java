/*
 * Drawing, touch and the Scroller all work from one pixel offset, mScrollOffset. onDraw derives
 * the rows to paint from it, drags and flings move it, and settle snaps it to a multiple of
 * mItemHeight before recording mCurrentItemPosition. mItemHeight is set in onSizeChanged, which
 * rebuilds the offset from the current position, so offsets set before layout are corrected there.
 * setData and setSelectedItemPosition set both positions at once without animation, while
 * scrolling by the user changes only the current position.
 */
package com.pelralia.ns.wediget.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The item in the middle row is the current one; dragging or
 * flinging moves the wheel, which always comes to rest with one item centred.
 * <p>
 * Each item is drawn as String.valueOf(item) followed by the item suffix (setItemStringTextDes).
 * The unit (setUnit) is drawn once, beside the centred item.
 */
public class WheelPicker extends View {

    /**
     * Rows shown at once; the middle one holds the current item.
     */
    private static final int VISIBLE_ITEM_COUNT = 5;

    /**
     * Items may be of any type and are shown through String.valueOf. setData stores the given list
     * itself, so getData returns that same list.
     */
    private List mData = new ArrayList();

    private String mItemStringTextDes = "";
    private String mUnit = "";

    private int mItemTextColor = Color.GRAY;
    private int mSelectedItemTextColor = Color.BLACK;
    private int mItemTextSize;
    private int mIndicatorColor = Color.LTGRAY;
    private int mIndicatorSize = 2;
    private boolean mCyclic;

    /**
     * mSelectedItemPosition changes only in setData and setSelectedItemPosition, while
     * mCurrentItemPosition also follows the wheel each time it comes to rest.
     */
    private int mSelectedItemPosition;
    private int mCurrentItemPosition;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private VelocityTracker mTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private int mItemHeight;
    /**
     * Scroll distance in pixels: item p is centred when this equals p * mItemHeight. Unbounded when
     * the wheel is cyclic.
     */
    private int mScrollOffset;
    private float mLastY;
    private float mDownY;
    /**
     * mDragging becomes true once the finger passes the touch slop. mSettling marks a Scroller run
     * whose end must call settle.
     */
    private boolean mDragging;
    private boolean mSettling;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // The default text size is 18sp converted to pixels.
        mItemTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        // Centre alignment lets onDraw pass the middle of the row as x.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    // ---------------------------------------------------------------- data

    public List getData() {
        return mData;
    }

    /**
     * Replaces the items. The current position is kept when it is still inside the new list.
     */
    public void setData(List data) {
        mData = data == null ? new ArrayList() : data;
        mScroller.forceFinished(true);
        mSettling = false;
        // With 10 items at position 7 and a new 5-item list, the wheel moves to 4. Before layout
        // mItemHeight is 0, so the offset is rebuilt in onSizeChanged.
        int position = clampPosition(mCurrentItemPosition);
        mSelectedItemPosition = position;
        mCurrentItemPosition = position;
        mScrollOffset = position * mItemHeight;
        // Remeasured because the widest item decides the wanted width.
        requestLayout();
        invalidate();
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    /**
     * Centres the item at position at once. A position outside the data is clamped to it.
     */
    public void setSelectedItemPosition(int position) {
        mScroller.forceFinished(true);
        mSettling = false;
        position = clampPosition(position);
        mSelectedItemPosition = position;
        mCurrentItemPosition = position;
        mScrollOffset = position * mItemHeight;
        invalidate();
    }

    /**
     * Position of the item the wheel last came to rest on.
     */
    public int getCurrentItemPosition() {
        return mCurrentItemPosition;
    }

    // ---------------------------------------------------------------- look

    public String getItemStringTextDes() {
        return mItemStringTextDes;
    }

    /**
     * Suffix drawn after every item, e.g. "分".
     */
    public void setItemStringTextDes(String itemStringTextDes) {
        mItemStringTextDes = itemStringTextDes == null ? "" : itemStringTextDes;
        requestLayout();
        invalidate();
    }

    /**
     * Unit drawn once, to the right of the centred item.
     */
    public void setUnit(String unit) {
        mUnit = unit == null ? "" : unit;
        requestLayout();
        invalidate();
    }

    public int getItemTextColor() {
        return mItemTextColor;
    }

    public void setItemTextColor(int color) {
        mItemTextColor = color;
        invalidate();
    }

    public int getSelectedItemTextColor() {
        return mSelectedItemTextColor;
    }

    public void setSelectedItemTextColor(int color) {
        mSelectedItemTextColor = color;
        invalidate();
    }

    public int getItemTextSize() {
        return mItemTextSize;
    }

    /**
     * Text size in pixels.
     */
    public void setItemTextSize(int size) {
        mItemTextSize = size;
        requestLayout();
        invalidate();
    }

    public int getIndicatorColor() {
        return mIndicatorColor;
    }

    /**
     * Colour of the two lines above and below the centred row.
     */
    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public int getIndicatorSize() {
        return mIndicatorSize;
    }

    /**
     * Thickness of the indicator lines in pixels.
     */
    public void setIndicatorSize(int size) {
        mIndicatorSize = size;
        invalidate();
    }

    public boolean isCyclic() {
        return mCyclic;
    }

    /**
     * A cyclic wheel wraps from the last item to the first and back.
     */
    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        // Resets the offset to the current row and drops any running fling, since the allowed
        // offset range differs between the two modes.
        setSelectedItemPosition(mCurrentItemPosition);
    }

    // ---------------------------------------------------------------- layout and drawing

    private String itemText(int index) {
        return String.valueOf(mData.get(index)) + mItemStringTextDes;
    }

    /**
     * With an empty list, every position maps to 0.
     */
    private int clampPosition(int position) {
        int size = mData.size();
        if (size == 0) return 0;
        return Math.max(0, Math.min(size - 1, position));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setItemTextSize only stores the size, so it is applied here and again in onDraw.
        mPaint.setTextSize(mItemTextSize);
        float maxText = 0;
        for (int i = 0; i < mData.size(); i++) {
            maxText = Math.max(maxText, mPaint.measureText(itemText(i)));
        }
        // The unit needs its own width plus half a text size of gap. It is counted on both sides
        // so the item column stays centred.
        float unitWidth = mUnit.isEmpty() ? 0 : mPaint.measureText(mUnit) + mItemTextSize / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Each row is twice the font height: a font 24 px high gives 48-px rows, so the wanted
        // height is 240 px plus padding.
        int rowHeight = (int) Math.ceil((fm.descent - fm.ascent) * 2);
        int wantedWidth = (int) Math.ceil(maxText + 2 * unitWidth) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = rowHeight * VISIBLE_ITEM_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The real row height is the content height divided by five, at least 1 so later divisions
        // never divide by zero. A 250-px content height gives 50. It can differ from the measured
        // row when the parent forces a size.
        mItemHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEM_COUNT);
        mScroller.forceFinished(true);
        mSettling = false;
        // Offsets depend on row height, so they are rebuilt from the current position and any
        // fling is dropped.
        mScrollOffset = mCurrentItemPosition * mItemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = mData.size();
        if (mItemHeight <= 0) return;
        mPaint.setTextSize(mItemTextSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Shifts the baseline so the text's vertical middle sits on y.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        if (size > 0) {
            // floorDiv keeps negative cyclic offsets right: -30 with 50-px rows gives row -1, not
            // 0.
            int first = Math.floorDiv(mScrollOffset, mItemHeight);
            // Three rows on each side of first cover the five visible rows plus one partly
            // scrolled in.
            int half = VISIBLE_ITEM_COUNT / 2 + 1;
            for (int p = first - half; p <= first + half; p++) {
                int index = p;
                if (mCyclic) {
                    // floorMod wraps negative rows too, so p = -1 with 10 items shows item 9.
                    index = Math.floorMod(p, size);
                } else if (p < 0 || p >= size) {
                    continue;
                }
                // How far this row sits below the centre line, in pixels; negative means above it.
                float distance = p * mItemHeight - mScrollOffset;
                float y = centerY + distance;
                // Rows are one row height apart, so at most one row lies within half a row of the
                // centre and gets the selected colour.
                boolean centred = Math.abs(distance) < mItemHeight / 2f;
                mPaint.setColor(centred ? mSelectedItemTextColor : mItemTextColor);
                // rows fade out towards the edges
                float fraction = Math.min(1f, Math.abs(distance) / (mItemHeight * (VISIBLE_ITEM_COUNT / 2f + 0.5f)));
                // Alpha falls from 255 at the centre to 76 at 2.5 rows or more away.
                mPaint.setAlpha((int) (255 * (1f - 0.7f * fraction)));
                String text = itemText(index);
                canvas.drawText(text, centerX, y + baselineShift, mPaint);
                if (centred && !mUnit.isEmpty()) {
                    // The unit is drawn left-aligned, a quarter text size right of the item text.
                    // Alignment is then restored for the next rows.
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(mUnit, centerX + mPaint.measureText(text) / 2f + mItemTextSize / 4f,
                            y + baselineShift, mPaint);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                }
            }
            // Reset so the indicator lines are drawn opaque.
            mPaint.setAlpha(255);
        }

        if (mIndicatorSize > 0) {
            mPaint.setColor(mIndicatorColor);
            // The two lines mark the upper and lower edges of the centre row, each mIndicatorSize
            // thick around its edge.
            float top = centerY - mItemHeight / 2f;
            float bottom = centerY + mItemHeight / 2f;
            canvas.drawRect(getPaddingLeft(), top - mIndicatorSize / 2f,
                    getWidth() - getPaddingRight(), top + mIndicatorSize / 2f, mPaint);
            canvas.drawRect(getPaddingLeft(), bottom - mIndicatorSize / 2f,
                    getWidth() - getPaddingRight(), bottom + mIndicatorSize / 2f, mPaint);
        }
    }

    // ---------------------------------------------------------------- touch and scrolling

    private int minOffset() {
        // A cyclic wheel uses half the int range as its practical bounds, so it can scroll far
        // either way while a drag delta added to the offset still fits in an int.
        return mCyclic ? Integer.MIN_VALUE / 2 : 0;
    }

    private int maxOffset() {
        // On a non-cyclic wheel, the last item is centred at (size - 1) * mItemHeight.
        return mCyclic ? Integer.MAX_VALUE / 2 : Math.max(0, (mData.size() - 1) * mItemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data, or before layout, touches get View's default handling.
        if (!isEnabled() || mData.isEmpty() || mItemHeight <= 0) {
            return super.onTouchEvent(event);
        }
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mScroller.forceFinished(true);
                mSettling = false;
                mDownY = event.getY();
                mLastY = mDownY;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                // Movement within the touch slop still counts as a tap on release.
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Moving the finger down lowers the offset and brings earlier items to the
                    // centre.
                    int offset = mScrollOffset - Math.round(y - mLastY);
                    mScrollOffset = Math.max(minOffset(), Math.min(maxOffset(), offset));
                    invalidate();
                }
                mLastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (mDragging) {
                    mTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // The velocity is negated as in the drag, and the fling is bounded to the
                        // offset range. mSettling makes computeScroll call settle when the fling
                        // ends.
                        mScroller.fling(0, mScrollOffset, 0, -velocity, 0, 0, minOffset(), maxOffset());
                        mSettling = true;
                        postInvalidateOnAnimation();
                    } else {
                        settle();
                    }
                } else {
                    // a tap on a row above or below the centre moves that row to the centre
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // The tap's distance from the centre in rows, rounded: with 50-px rows, a tap
                    // 120 px below the centre gives 2 and scrolls two items on.
                    int rows = Math.round((event.getY() - centerY) / mItemHeight);
                    if (rows != 0) {
                        int target = Math.round(mScrollOffset / (float) mItemHeight) + rows;
                        // Counted from the nearest row and clamped, so a tap below the last item
                        // stops at that item.
                        int end = Math.max(minOffset(), Math.min(maxOffset(), target * mItemHeight));
                        mScroller.startScroll(0, mScrollOffset, 0, end - mScrollOffset);
                        mSettling = true;
                        postInvalidateOnAnimation();
                    } else {
                        // A tap on the centre row is reported as a click.
                        performClick();
                    }
                }
                releaseTracker();
                mDragging = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never flings; the wheel just snaps to the nearest row.
                releaseTracker();
                mDragging = false;
                settle();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void releaseTracker() {
        if (mTracker != null) {
            mTracker.recycle();
            mTracker = null;
        }
    }

    /**
     * Scrolls to the nearest row, or records the current item when already there.
     */
    private void settle() {
        // Rounding picks the nearer row: offset 130 with 50-px rows gives 150.
        int nearest = Math.round(mScrollOffset / (float) mItemHeight) * mItemHeight;
        nearest = Math.max(minOffset(), Math.min(maxOffset(), nearest));
        if (nearest != mScrollOffset) {
            mScroller.startScroll(0, mScrollOffset, 0, nearest - mScrollOffset);
            mSettling = true;
            postInvalidateOnAnimation();
        } else {
            mSettling = false;
            int size = mData.size();
            int position = mScrollOffset / mItemHeight;
            // On a cyclic wheel the position wraps: offset -50 with 50-px rows and 10 items gives
            // item 9, and the offset is then reset to 450.
            mCurrentItemPosition = size == 0 ? 0 : (mCyclic ? Math.floorMod(position, size) : clampPosition(position));
            // keep the offset small on a cyclic wheel
            mScrollOffset = mCurrentItemPosition * mItemHeight;
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame copies the Scroller's position. Once a fling or snap ends, settle runs again
        // to finish the snap or record the item.
        if (mScroller.computeScrollOffset()) {
            mScrollOffset = mScroller.getCurrY();
            postInvalidateOnAnimation();
        } else if (mSettling && !mDragging) {
            settle();
        }
    }
}
