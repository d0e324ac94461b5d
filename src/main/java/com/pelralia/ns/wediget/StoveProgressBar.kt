/*
 * Draws a round gauge whose track spans mTotalAngle degrees with the gap centred at the bottom.
 * The track fills clockwise from its lower-left end in proportion to progress over max, with a
 * round thumb at the current point and a filled disc behind it. onDraw reads mCurrentProgress, the
 * value on screen, while mProgress holds the target. A touch either acts as a plain click or, when
 * dragging is allowed, is mapped back to a progress value by pointToProgress and passed to the
 * listener properties. setProgress and the touch handlers both end in notifyChanged, which redraws
 * at once or runs an overshooting animation.
 */
package com.pelralia.ns.wediget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.OvershootInterpolator
import com.pelralia.ns.R
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class StoveProgressBar @JvmOverloads constructor(
    context: Context,
    atts: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, atts, defStyleAttr) {
    /**
     * Called on ACTION_DOWN only when the view is neither draggable nor large, in place of any
     * progress change.
     */
    var onClick: (() -> Unit)? = null;

    /**
     * Result of onProgressChangedPreChecker taken at each ACTION_DOWN; while true, touch-driven
     * progress is applied and the end listener fires on ACTION_UP.
     */
    private var tempChecker = false;
    private var mMax = default_MAX;
    private var _enableTouch = true;
    private var mTotalAngle = default_mTotalAngle;
    private var mForegroundWidth = default_ForegroundWidth;
    private var mBackgroundWidth = default_BackgroundWidth;
    private var mLineWidth = default_mLineWidth;
    private var mThumbSize = default_mThumbSize;
    private var mForegroundColor = default_ForegroundColor;
    private var mBackgroundColor = default_backgroundColor;
    private var mCenterColor = default_centerColor;
    private var mThumbColor = default_thumbColor;
    private var mDebugColor = Color.RED;
    private var mLineColor = default_lineColor;
    /**
     * Target progress, clamped to [0, mMax] by setProgress; mCurrentProgress trails it while an
     * animation runs.
     */
    private var mProgress = 0f;
    private var mAnimation = false;
    var isLarge = false;
    private var _canDrag = false;
    var onProgressChanged: (Float) -> Unit = {};
    /**
     * Asked once per gesture; returning false lets a drag report move events without changing the
     * shown progress.
     */
    var onProgressChangedPreChecker: () -> Boolean = { false };
    var onActionStartListener: (Float) -> Unit = {};
    var onActionMoveListener: (Float) -> Unit = {};
    var onActionEndListener: (Float) -> Unit = {};
    var canDrag: Boolean
        set(value) {
            _canDrag = value
        }
        get() {
            return _canDrag;
        };
    var canTouch: Boolean
        set(value) {
            logger("setCanTouch :$value");
            _enableTouch = value
        }
        get() {
            return _enableTouch;
        };


    /**
     * Returns the drawn value, so during an animation this is a point partway to the target, not
     * the last value set.
     */
    val progress: Float
        get() = mCurrentProgress;

    init {
        val array = context.obtainStyledAttributes(atts, R.styleable.ArcProgressBar);
        // Max and progress are read as integers, so a fractional value in XML cannot be expressed
        // here.
        mMax = array.getInt(R.styleable.ArcProgressBar_max, default_MAX.toInt()).toFloat();
        mProgress = array.getInt(R.styleable.ArcProgressBar_progress, 0).toFloat();
        mForegroundColor =
            array.getColor(R.styleable.ArcProgressBar_foregroundColor, default_ForegroundColor);
        mBackgroundColor =
            array.getColor(R.styleable.ArcProgressBar_backgroundColor, default_backgroundColor);
        mCenterColor = array.getColor(R.styleable.ArcProgressBar_centerColor, default_centerColor);
        mForegroundWidth = array.getDimension(
            R.styleable.ArcProgressBar_foregroundWidth,
            default_ForegroundWidth
        );
        mBackgroundWidth = array.getDimension(
            R.styleable.ArcProgressBar_foregroundWidth,
            default_BackgroundWidth
        );
        mThumbSize = array.getDimension(
            R.styleable.ArcProgressBar_thumbSize,
            default_mThumbSize
        );
        mAnimation = array.getBoolean(
            R.styleable.ArcProgressBar_animation,
            false
        );
        isLarge = array.getBoolean(
            R.styleable.ArcProgressBar_largeType,
            false
        );
        _canDrag = array.getBoolean(
            R.styleable.ArcProgressBar_canDrag,
            false
        );
        array.recycle();
        onFinishInflate();
    }


    private lateinit var mBackgroundPaint: Paint;
    private lateinit var mForegroundPaint: Paint;
    private lateinit var mCenterPaint: Paint;
    private lateinit var mThumbPaint: Paint;
    private lateinit var mShadowThumbPaint: Paint;
    private lateinit var mInnerThumbPaint: Paint;
    private lateinit var mLinePaint: Paint;
    private lateinit var mDebugPaint: Paint;
    private lateinit var mRect: RectF;
    /**
     * Value that onDraw places the thumb at; only notifyChanged and the animator write it.
     */
    private var mCurrentProgress: Float = 0f;

    /**
     * All paints are created here, also from init for views built in code; onDraw and
     * setProgressColor need them.
     */
    override fun onFinishInflate() {
        super.onFinishInflate();
        mBackgroundPaint = paint {
            it.style = Paint.Style.STROKE;
            it.strokeCap = Paint.Cap.ROUND;
            it.strokeWidth = mBackgroundWidth;
            it.color = mBackgroundColor
        }
        mForegroundPaint = paint {
            it.style = Paint.Style.STROKE;
            it.strokeCap = Paint.Cap.ROUND;
            it.strokeWidth = mForegroundWidth;
            it.color = mForegroundColor;
        }
        mCenterPaint = paint {
            it.style = Paint.Style.FILL;
            it.strokeCap = Paint.Cap.ROUND;
            it.color = mCenterColor;
            it.setShadowLayer(10f, 1f, 1f, default_thumbShadow);
        }
        mThumbPaint = paint {
            it.style = Paint.Style.FILL;
            it.strokeCap = Paint.Cap.ROUND;
            it.color = mThumbColor;
            it.setShadowLayer(10f, 1f, 1f, default_thumbShadow);
        }
        mInnerThumbPaint = paint {
            it.style = Paint.Style.FILL;
            it.strokeCap = Paint.Cap.ROUND;
            it.color = Color.RED;
        }
        mShadowThumbPaint = paint {
            it.style = Paint.Style.FILL
            it.strokeCap = Paint.Cap.ROUND;
            it.color = Color.parseColor("#cccccccc");
        }
        mDebugPaint = paint {
            it.style = Paint.Style.FILL;
            it.strokeCap = Paint.Cap.ROUND;
            it.color = mDebugColor;
        }
        mLinePaint = paint {
            it.style = Paint.Style.FILL;
            it.strokeCap = Paint.Cap.ROUND;
            it.strokeWidth = mLineWidth;
            it.color = mLineColor;
        }
        mRect = RectF(0f, 0f, width.toFloat(), height.toFloat());
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        val widthMode = MeasureSpec.getMode(widthMeasureSpec);
        var widthSize = MeasureSpec.getSize(widthMeasureSpec);

        val heightMode = MeasureSpec.getMode(heightMeasureSpec);
        var heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST (wrap_content) is treated as having no size of its own, so the other dimension
        // or the fallback decides.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = 0;
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = 0;
        }

        // The view is always square, for example width wrap_content with height exactly 400 gives
        // 400 by 400, and both wrap_content give 300 by 300 pixels.
        val size =
            if (widthSize == 0 && heightSize == 0) 300
            else if (widthSize == 0) heightSize
            else if (heightSize == 0) widthSize
            else Math.min(widthSize, heightSize);

        logger("size = $size");
        setMeasuredDimension(size, size);
    }

    private fun calculateHeight(radius: Int): Int {
        return (radius + Math.cos(angel2Degree(((360 - mTotalAngle) / 2).toFloat()))
                * radius
                + mThumbSize / 2).toInt();
    }

    private var mRadius = 0f;
    private val mCenterPoint = PointF();
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas);
        //总共的宽度和高度
        val arcSize = this.width;
        // Space uses the mThumbSize held at this moment, and this method resets mThumbSize further
        // down, so the ring is inset by half the thumb or half the widest stroke.
        val space = calculateSpace();
        //外环矩形的半径 = 总长度/2
        val size = arcSize / 2;
        //计算出真正的内环的半径
        mRadius = (arcSize / 2 - space).toFloat();
        //圆心
        mCenterPoint.x = arcSize / 2f;
        mCenterPoint.y = arcSize / 2f;
        logger("arcSize = $arcSize");
        var thumbSize = mThumbSize;
        // Taken from the thumb size before it is reset below; with a thumb of 64 this is min(5,
        // 16) = 5.
        val tickBorderSize = min(5f, thumbSize / 4);
        //顺时针开始的度数
        val startAngel = calculateStart(mTotalAngle);
        //总共的角度
        val totalAngel = mTotalAngle;
        //进度和总共角度的偏移值
        val offsetAngel = ((360 - totalAngel) / 2).toFloat();
        //当前进度，限制在 0 到最大进度之间
        var currentProgress = mCurrentProgress;
        // Clamping keeps the thumb on the track even while the overshoot interpolator carries
        // mCurrentProgress past an end.
        if (currentProgress > mMax) currentProgress = mMax;
        else if (currentProgress < 0f) currentProgress = 0f;
        //总共最大的角度 x 当前进度 / 最大进度。
        var currentAngle = (totalAngel * currentProgress) / mMax;
        //当前进度对应的弧度
        var angel = angel2Degree(offsetAngel + currentAngle);
        //内部的填充颜色大小
        val left = space;
        val top = space;
        val right = arcSize - space;
        val bottom = arcSize - space;
        val strokeWidth = mBackgroundPaint.strokeWidth / 2f;
        // A full sweep with useCenter set draws a filled disc out to the outer edge of the track
        // stroke, for example bounds 24 to 276 for a 16-pixel stroke on a 32 to 268 ring.
        canvas.drawArc(
            left - (strokeWidth),
            top - (strokeWidth),
            right + (strokeWidth),
            bottom + (strokeWidth),
            0f,
            360f,
            true,
            mCenterPaint
        );
        canvas.drawArc(
            left,
            top,
            right,
            bottom,
            startAngel,
            totalAngel,
            false,
            mBackgroundPaint
        );
        // The progress arc shares the track's start and bounds, so it always grows from the
        // track's first end.
        canvas.drawArc(
            left,
            top,
            right,
            bottom,
            startAngel,
            currentAngle,
            false,
            mForegroundPaint
        );
        val delta = try {
            length2ArcDegree(
                (mRadius - this.mBackgroundWidth / 2f).toDouble(),
                this.mBackgroundWidth / 2.0
            )
        } catch (e: Throwable) {
            e.printStackTrace();
            0.0
        };
        //两边的圆心角
        val dAngel0 = 0;
        val dAngel1 = totalAngel;
        val dStartAngel = angel2Degree(offsetAngel + dAngel0) - delta;
        var dEndAngel = angel2Degree(offsetAngel + dAngel1) + delta;
        val dStartX = arcSize / 2 + mRadius.toDouble() * cos(dStartAngel);
        val dStartY = arcSize / 2 + mRadius.toDouble() * sin(dStartAngel);
        val dEndX = arcSize / 2 + mRadius.toDouble() * cos(dEndAngel);
        val dEndY = arcSize / 2 + mRadius.toDouble() * sin(dEndAngel);

        // Because the angle starts at the bottom, x uses minus sine and y uses plus cosine; at 180
        // degrees this gives x equal to the centre and y one radius above it.
        val circleSize = arcSize / 2 - mRadius.toDouble() * sin(angel);
        val circleSizeY = arcSize / 2 + mRadius.toDouble() * cos(angel);


        //拖动条的宽度总是进度条的四倍
        this.mThumbSize = (mBackgroundWidth * 4);
        logger("cx = $circleSize , cy = $circleSizeY");
        // The thumb colour is set on every frame, white while a drag is in progress and
        // mThumbColor otherwise.
        if (mMoving) {
            mThumbPaint.color = Color.WHITE;
        } else {
            mThumbPaint.color = mThumbColor;
        }

        // Outer thumb radius is half the thumb size, grown by the border while moving, for example
        // 32 at rest and 37 while dragging.
        canvas.drawCircle(
            circleSize.toFloat(),
            circleSizeY.toFloat(),
            if (mMoving) (mThumbSize / 2 + tickBorderSize) else (mThumbSize / 2),
            mThumbPaint
        );
        // The inner dot is a quarter of the thumb size, for example 16, or 21 while dragging,
        // painted over the outer circle.
        canvas.drawCircle(
            circleSize.toFloat(),
            circleSizeY.toFloat(),
            if (mMoving) (mThumbSize / 3 * 3 / 4 + tickBorderSize) else (mThumbSize / 3 * 3 / 4),
            mInnerThumbPaint
        );
    }

    private var mMoving = false;
    private var mStartCLick = false;
    /**
     * Cleared at the start of every event, so it only tells whether the current ACTION_DOWN landed
     * on the ring.
     */
    var isInArea = false;
    /**
     * Returning false on ACTION_DOWN gives up the whole gesture, so later MOVE and UP events reach
     * this view only when DOWN returned true.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        isInArea = false;
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                tempChecker = onProgressChangedPreChecker();
                // Checked after the pre-checker so that it still runs for every press, even one
                // that is rejected here.
                if (!canTouch) {
                    return false;
                }
                // A tap on a small, non-draggable gauge works as a button and never changes
                // progress.
                if (!canDrag && !isLarge) {
                    logger("onTouchEvent performClick");
                    // a tap that works as a button is no drag: its ACTION_UP ends nothing
                    tempChecker = false;
                    mStartCLick = true;
                    onClick?.invoke();
                    return true;
                }
                logger("onTouchEvent ACTION_DOWN");
                //告诉父类不要拦截我的事件
                parent.requestDisallowInterceptTouchEvent(true);
                var x = event.x;
                var y = event.y;
                mTouchPoint.x = x;
                mTouchPoint.y = y;
                // The hit band reaches one thumb size inside and outside the ring radius, for
                // example 54 to 182 for radius 118 and thumb 64.
                if (isPointInProgress(mTouchPoint)) {
                    isInArea = true;
                    logger("在里面！！！！！")
                    val realProgress = pointToProgress(mTouchPoint);
                    // Values up to one unit outside [0, max] are accepted, so a press just inside
                    // the bottom gap still counts; notifyChanged then stores that value as given.
                    if (realProgress - 1 <= mMax && realProgress + 1 >= 0) {
                        if (tempChecker) {
                            onActionStartListener(realProgress);
                            notifyChanged(realProgress, false);
                        }
                    } else {
                        // A draggable gauge keeps the gesture even when the press misses, so a
                        // later move can still reach the ring.
                        if (canDrag) {
                        } else {
                            performClick();
                            parent.requestDisallowInterceptTouchEvent(false);
                            mStartCLick = false;
                            return false;
                        }
                    }
                } else {
                    logger("bu 在里面！！！！！")

                    if (canDrag) {
                    } else {
                        performClick();
                        parent.requestDisallowInterceptTouchEvent(false);
                        mStartCLick = false;
                        return false;
                    }
                }
            };
            MotionEvent.ACTION_MOVE -> {
                logger("onTouchEvent ACTION_MOVE");
                // A gesture that began as a click consumes its moves without doing anything.
                if (mStartCLick) {
                    return true;
                }
                if (!canDrag) {
                    parent.requestDisallowInterceptTouchEvent(false);
                    mStartCLick = false;
                    return false;
                }
                if (isInArea) {
                    parent.requestDisallowInterceptTouchEvent(false);
                    mStartCLick = false;
                    return false;
                }
                val touchSlop = ViewConfiguration.get(context).scaledTouchSlop;
                var x = event.x;
                var y = event.y;
                // Moves are handled only after the finger travels more than twice the system touch
                // slop from the last handled point, which thins out small jitters.
                if (p2pLength(x, y, mLastMoveX, mLastMoveY) > touchSlop * 2) {
                    mTouchPoint.x = x;
                    mTouchPoint.y = y;
                    mMoving = true;
                    // The move band is three thumb sizes wide on each side of the radius, wider
                    // than the press band, so the finger may drift off the ring.
                    if (isPointInProgressForMove(mTouchPoint)) {
                        logger("onTouchEvent 在里面！！！！！")
                        val realProgress = pointToProgress(mTouchPoint)
                        // These flags stop a jump straight across the bottom gap, for example from
                        // exactly 0 to exactly max.
                        val noMax = (mProgress == 0f && realProgress == mMax)
                        val noMin = (mProgress == mMax && realProgress == 0f)
                        // A step larger than half of max is ignored, for example with max 100
                        // moving from 10 to 70 is rejected, which also blocks most jumps across
                        // the gap.
                        val clockMode =
                            realProgress in 0f..mMax && abs(mProgress - realProgress) <= mMax / 2
                        if (!noMax && !noMin && clockMode) {
                            if (tempChecker) {
                                notifyChanged(realProgress, false)
                            }
                            logger("onTouchEvent finalProgress = $realProgress");
                            // The move listener is told even when the pre-checker refused the
                            // change, so callers can show a value the bar will not keep.
                            onActionMoveListener(realProgress);
                        }

                    } else {
                        logger("bu 在里面！！！！！")
                    }
                    mLastMoveX = x;
                    mLastMoveY = y;
                }
            };
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                logger("onTouchEvent ACTION_UP ${mMoving}");
                parent.requestDisallowInterceptTouchEvent(false);
                mMoving = false;
                mStartCLick = false;
                // Only a gesture that passed the pre-checker reports its end and snaps the value
                // down to a whole number, for example 42.7 becomes 42.
                if (tempChecker) {
                    tempChecker = false;
                    onActionEndListener(progress);
                    // setProgress fires onProgressChanged a second time with the rounded value.
                    setProgress(progress.toInt().toFloat());
                    logger("onTouchEvent finalProgress = $progress");
                }
            }
        }
        return true;
    }

    /**
     * Returns the angle of the point from straight down, turned through the left, less 45 degrees
     * in every quadrant, scaled to max. With the default 270 degrees, a point directly above the
     * centre gives acos(0) + 45 = 135 degrees, so 50 of 100. Points in the bottom gap give values
     * below 0 or above max.
     */
    private fun pointToProgress(pointF: PointF): Float {
        val startAngle = calculateStart(mTotalAngle);
        val topHeight = (360 - mTotalAngle) / 2;
        val dis = p2pLength(pointF, mCenterPoint);
        val totalAngel = angel2Degree(mTotalAngle);
        val offsetAngel = angel2Degree(topHeight);
        val calcAngel: Double;
        //左下
        if (pointF.x <= mCenterPoint.x && pointF.y >= mCenterPoint.y) {
            calcAngel =
                offsetAngel - (Math.abs(Math.acos(1 * (mCenterPoint.x - pointF.x) / dis * 1.0)));
            return (calcAngel * mMax / totalAngel).toFloat();
        }
        //左上
        else if (pointF.x <= mCenterPoint.x && pointF.y <= mCenterPoint.y) {
            calcAngel =
                (Math.abs(Math.acos(1 * (mCenterPoint.x - pointF.x) / dis * 1.0))) + offsetAngel;
            return (calcAngel * mMax / totalAngel).toFloat();
        }
        //右上
        else if (pointF.x > mCenterPoint.x && pointF.y < mCenterPoint.y) {
            calcAngel =
                (Math.abs(Math.asin(1 * (pointF.x - mCenterPoint.x) / dis * 1.0))) + offsetAngel + angel2Degree(
                    90F
                );
            return (calcAngel * mMax / totalAngel).toFloat();
        }
        //右下
        else if (pointF.x > mCenterPoint.x && pointF.y > mCenterPoint.y) {
            calcAngel =
                (Math.abs(Math.acos(1 * (pointF.x - mCenterPoint.x) / dis * 1.0))) + offsetAngel + angel2Degree(
                    180F
                );
            return (calcAngel * mMax / totalAngel).toFloat();
        }
        else {
            return 0f;
        }
    }

    /**
     * Accepts points whose distance from the centre lies within one thumb size of the ring radius.
     */
    private fun isPointInProgress(pointF: PointF): Boolean {
        val width = mThumbSize * 1;
        val dis = p2pLength(pointF, mCenterPoint);
        logger("$dis in (${mRadius - width}-${mRadius + width})?")
        return dis <= mRadius + width && dis >= mRadius - width;
    }

    /**
     * Same test as isPointInProgress with a band three times as wide.
     */
    private fun isPointInProgressForMove(pointF: PointF): Boolean {
        val width = mThumbSize * 3;
        val dis = p2pLength(pointF, mCenterPoint);
        logger("$dis in (${mRadius - width}-${mRadius + width})?")
        return dis <= mRadius + width && dis >= mRadius - width;
    }


    private fun p2pLength(p1: PointF, p2: PointF): Double {
        logger("p1=[${p1.x},${p1.y}]");
        logger("p2=[${p2.x},${p2.y}]");
        return sqrt(((p1.x - p2.x) * 1.0).pow(2) + ((p1.y - p2.y) * 1.0).pow(2));
    }

    private val mTouchPoint = PointF();

    /**
     * Last point that passed the slop check in ACTION_MOVE; it is not reset on ACTION_DOWN.
     */
    private var mLastMoveX = 0f;

    private var mLastMoveY = 0f;

    private fun p2pLength(x1: Float, y1: Float, x2: Float, y2: Float): Double {
        return sqrt(((x1 - x2) * 1.0).pow(2) + ((y1 - y2) * 1.0).pow(2));
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so its update listener no longer invalidates a view that has left the
        // window.
        circleAnimation?.cancel();
    }

    /**
     * Clamped to [0, max]. Redraws at once when immediately is true; otherwise animates if the
     * animation attribute is set, as ArcProgressBar does.
     */
    fun setProgress(progress: Float, immediately: Boolean = true) {
        logger("progress = $progress immediately=$immediately");
        // Clamps before storing, for example -5 becomes 0 and 150 with max 100 becomes 100.
        mProgress = if (progress < 0) 0f else if (progress > mMax) mMax else progress;
        notifyChanged(immediately);
    }

    fun setMax(max: Float, immediately: Boolean = true) {
        logger("max = $max immediately=$immediately");
        // A zero or negative max is ignored, which keeps the division by mMax in onDraw and
        // pointToProgress away from zero.
        if (max <= 0) {
            return;
        }
        mMax = max;
        // Only stores the new bounds; nothing is redrawn until the next invalidate.
        if (mProgress > max) mProgress = max;
    }

    fun setProgressColor(color: Int) {
        mForegroundColor = color;
        // Both thumb paints follow the progress colour here, though onDraw sets the outer thumb
        // colour again on every frame.
        mForegroundPaint.color = color;
        mThumbPaint.color = color;
        mInnerThumbPaint.color = color;
    }

    /**
     * A new total moves both ends of the track, since the start angle is derived from it in
     * onDraw.
     */
    fun setTotalAngel(total: Float, immediately: Boolean = true) {
        mTotalAngle = total;
        notifyChanged(immediately);
    }

    private fun notifyChanged(immediately: Boolean) {
        notifyChanged(mProgress, !immediately && mAnimation);
    }

    /**
     * Without animation both the target and the drawn value jump to progress; with animation the
     * target stays as set and the animator moves the drawn value.
     */
    private fun notifyChanged(progress: Float, animation: Boolean = true) {
        if (animation) {
            startAnimation(progress);
        } else {
            mProgress = progress;
            mCurrentProgress = progress;
            invalidate();
        }
        // Listeners hear the target value once, at once, not each animation frame.
        onProgressChanged(progress);
    }

    /**
     * At most one animator exists; a new one is built for each run.
     */
    private var circleAnimation: ValueAnimator? = null;
    /**
     * Holds the latest target asked for during a running animation; -1 means none, which
     * setProgress never produces since it clamps to zero or more.
     */
    private var mPending: Float = -1f;

    private fun startAnimation(end: Float) {
        // While an animation runs, a new target replaces any earlier pending one, so only the most
        // recent is played next.
        if (circleAnimation?.isRunning == true) {
            mPending = end;
            return;
        }
        val start = mCurrentProgress;
        circleAnimation?.cancel()
        circleAnimation = ValueAnimator.ofFloat(start, end).apply {
            addUpdateListener { value ->
                mCurrentProgress = value.animatedValue as Float;
                invalidate();
            }
            duration = 500;
            interpolator = OvershootInterpolator();
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // When the run ends, the pending target is played from wherever the drawn
                    // value stopped.
                    if (mPending != -1f) {
                        startAnimation(mPending)
                        mPending = -1F;
                    }
                }
            });
        };
        circleAnimation?.start();
    }

    /**
     * Returns half of whichever is larger, the thumb size or the widest stroke, for example thumb
     * 64 and strokes of 16 give 32.
     */
    private fun calculateSpace(): Float {
        val backgroundSpaceSize =
            kotlin.math.max(mBackgroundWidth, mForegroundWidth);
        val space = if (mThumbSize <= backgroundSpaceSize) {
            backgroundSpaceSize / 2;
        } else {
            (mThumbSize / 2);
        }
        logger("mBackgroundWidth=$mBackgroundWidth,mForegroundWidth=$mForegroundWidth,mThumbSize=$mThumbSize ,calculateSpace=$space")
        return space;
    }

    /**
     * Centres the gap on the bottom, for example 270 degrees gives 90 + 45 = 135.
     */
    private fun calculateStart(total: Float): Float {
        return 90f + (360f - total) / 2f;
    }

    companion object {
        private val default_ForegroundColor = Color.RED;
        private val default_centerColor = Color.WHITE;

        private val default_backgroundColor = Color.LTGRAY;
        private val default_lineColor = Color.BLACK;

        private val default_MAX = 100f;
        private val default_mThumbSize = 100f;
        private val default_thumbColor = Color.WHITE;
        private val default_thumbColor_move = Color.GRAY;

        val default_thumbShadow = Color.parseColor("#cccccc");
        private val default_mLineWidth = 2f;
        private val default_ForegroundWidth = 16f;
        private val default_BackgroundWidth = 16f;

        /**
         * A 270-degree track leaves a 90-degree gap, so offsetAngel is 45 in onDraw.
         */
        private val default_mTotalAngle = 270f;

        private val DEBUG = false;
        private val DEBUG_LINE = false && DEBUG;

        //以A,B点为端点弦长为l,内圆直径d，其弦长对应的外圆的圆心角：
        // p = asin(l/d)*2
        private fun length2ArcDegree(radius: Double, length: Double): Double {
            // For a radius of 110 and a length of 8, asin(8 / 220) is about 0.0364, so the result
            // is about 0.0727 radians.
            return asin(length / (radius * 2)) * 2;
        }

        /**
         * Every paint starts anti-aliased before the caller's settings are applied.
         */
        private fun paint(init: (Paint) -> Unit): Paint {
            return Paint().apply {
                isAntiAlias = true;
                init(this);
            }
        }

        /**
         * Converts degrees to radians, for example 90 gives about 1.5708.
         */
        private fun angel2Degree(angel: Float): Double {
            return (angel * Math.PI) / 180;
        }

        /**
         * DEBUG is false as declared, so every call returns before logging.
         */
        private fun logger(msg: String) {
            if (!DEBUG) {
                return;
            }
            Log.d("StoveProgressBar", msg);
        }
    }

}

fun StoveProgressBar.updateWidth(large:Boolean){
}

/**
 * Closed shows gray, open shows the app's red colour resource, and both go through the Int
 * overload on the view.
 */
fun StoveProgressBar.setProgressColor(open:Boolean){
    var color = Color.GRAY
    if (open){
        color = resources.getColor(R.color.color_red_app_80)
    }
    setProgressColor(color)
}
