/*
 * Draws a gauge-style arc slider with a gap at the bottom, and lets the user drag a thumb along it
 * to pick a value from 0 to the max. Each frame, onDraw works out all geometry from the view width
 * alone. It draws a filled center disc, a background arc, a foreground arc whose sweep follows the
 * drawn value, tick lines just past both arc ends, and the thumb. Touches are mapped to a value by
 * pointToProgress and passed to notifyChanged, which either stores the value and redraws or hands
 * it to startAnimation, whose ValueAnimator moves mCurrentProgress with an overshoot. mProgress
 * holds the target, mCurrentProgress holds the value actually drawn, and the lambda callbacks
 * report the gesture start, moves, changes and the final whole value.
 */
package com.pelralia.ns.wediget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.OvershootInterpolator
import androidx.annotation.ColorInt
import com.pelralia.ns.R

class ArcProgressBar @JvmOverloads constructor(context: Context, atts: AttributeSet?=null, defStyleAttr: Int =0) : View(context, atts, defStyleAttr) {

    companion object {
        private const val DEBUG = true
        private const val DEBUG_LINE = false


        /**
         * Fallback values for absent attributes; sizes are pixels, since getDimension returns
         * pixel values, and angles are degrees.
         */
        private const val default_MAX = 100f
        private const val default_mTotalAngle = 270f
        private const val default_BackgroundWidth = 20f
        private const val default_ForegroundWidth = 20f
        private const val default_mLineWidth = 2f
        private const val default_mThumbSize = 60f
        private const val default_ForegroundColor = Color.RED
        private const val default_backgroundColor = Color.GRAY
        private const val default_centerColor = Color.WHITE
        private const val default_thumbColor = Color.WHITE
        private const val default_thumbColor_move = Color.GRAY
        private const val default_lineColor = Color.BLACK
        private const val default_shadow_width = 10f


        /**
         * Central angle in radians subtended by a chord of the given length, 2·asin(length / 2r);
         * radius 100 and length 10 give 2·asin(0.05) ≈ 0.1 rad, about 5.7°.
         */
        private fun length2ArcDegree(radius: Double, length: Double): Double {
            return Math.asin(length / 2 / radius) * 2
        }

        private fun paint(init: Paint.() -> Unit): Paint {
            val painter = Paint()
            painter.isAntiAlias = true
            painter.init()
            return painter
        }

        suspend fun ArcProgressBar.test() {
        }

        private fun logger(msg: String) {
            if (DEBUG) {
                Log.d("_arc_", msg)
            }
        }

        /**
         * Converts degrees to radians: 180 gives π and 45 gives about 0.785.
         */
        private fun angel2Degree(angel: Float): Double {
            return Math.PI * angel / 180
        }
    }


    private var circleAnimation: ValueAnimator? = null
    /**
     * Value that is drawn and returned by progress; it changes frame by frame during an animation,
     * may overshoot there, and is clamped to 0..mMax only when drawn.
     */
    private var mCurrentProgress: Float = 0f



    // 最大值
    private var mMax = default_MAX
    /**
     * When false, onTouchEvent returns false for every event, so touches are neither handled nor
     * consumed.
     */
    var canDrag = true
    // 总角度
    private var mTotalAngle = default_mTotalAngle
    // 进度条宽度
    private var mForegroundWidth = default_ForegroundWidth

    // 背景条宽度
    private var mBackgroundWidth = default_BackgroundWidth
    // 线宽
    private var mLineWidth = default_mLineWidth

    // 图标大小
    private var mThumbSize: Float = default_mThumbSize
    // 进度条颜色
    private var mForegroundColor = default_ForegroundColor

    // 背景条颜色
    private var mBackgroundColor = default_backgroundColor

    // 中间圆形背景色
    private var mCenterColor = default_centerColor

    // 图标颜色
    private var mThumbColor = default_thumbColor

    // Debug环形颜色
    private var mDebugColor = Color.RED

    private var mLineColor = default_lineColor

    // 圆环半径
    private var mRadius: Float = 0.toFloat()

    // 进度
    private var mProgress: Float = 0.toFloat()

    // 是否滑动改变Progress
    private var mMoving: Boolean = false

    private var mAnimation = false  // Progress是否需要平滑处理


    /**
     * 控件中心点
     */
    private val mCenterPoint = PointF()
    private lateinit var mRect: RectF

    /**
     * 点击/触摸点
     */
    private val mTouchPoint = PointF()

    /**
     * Point of the last accepted move; a new move is processed only once the finger is more than
     * the touch slop away from it.
     */
    private var mLastMoveX: Float = 0.toFloat()
    private var mLastMoveY: Float = 0.toFloat()

    private lateinit var mCenterPaint: Paint
    // 背景条画笔
    private lateinit var mBackgroundPaint: Paint
    // 进度画笔
    private lateinit var mForegroundPaint: Paint
    // 图标画笔
    private lateinit var mThumbPaint:Paint
    // 线画笔
    private lateinit var mLinePaint: Paint

    private lateinit var mDebugPaint: Paint

    /**
     * Reports the drawn value, which during an animation differs from the target set by
     * setProgress.
     */
    val progress: Float get() = mCurrentProgress


    private var mDrawable: Drawable? = null


    init {

        val a = context.obtainStyledAttributes(atts, R.styleable.ArcProgressBar)
        // max and progress are read as integers and then widened to Float.
        mMax = a.getInt(R.styleable.ArcProgressBar_max, default_MAX.toInt()).toFloat()
        mProgress = a.getInt(R.styleable.ArcProgressBar_progress, 0).toFloat()
        mForegroundColor = a.getColor(R.styleable.ArcProgressBar_foreground_color, default_ForegroundColor)
        mBackgroundColor = a.getColor(R.styleable.ArcProgressBar_background_color, default_backgroundColor)
        mCenterColor = a.getColor(R.styleable.ArcProgressBar_center_color, default_centerColor)
        // Both stroke widths come from the single slider_width attribute, so the two bars start
        // out equally wide.
        mForegroundWidth = a.getDimension(R.styleable.ArcProgressBar_slider_width, default_ForegroundWidth)
        mBackgroundWidth = a.getDimension(R.styleable.ArcProgressBar_slider_width, default_BackgroundWidth)
        mThumbSize = a.getDimension(R.styleable.ArcProgressBar_indicator_size, default_mThumbSize)
        mAnimation = a.getBoolean(R.styleable.ArcProgressBar_animation, false)
        a.recycle()
        onFinishInflate()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Paints are also created from init for views built in code; onDraw and setProgressColor rely on them.
        mBackgroundPaint = paint {
            // 仅描边
            style = Paint.Style.STROKE
            // 设置画笔边界形状
            strokeCap = Paint.Cap.SQUARE
            // 宽度
            strokeWidth = mBackgroundWidth
            // 颜色
            color = mBackgroundColor
        }


        mForegroundPaint = paint {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.SQUARE
            strokeWidth = mForegroundWidth
            color = mForegroundColor
        }


        mCenterPaint = paint {
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            color = mCenterColor
        }

        mThumbPaint = paint {
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            color = mThumbColor
        }


        mDebugPaint = paint {
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            color = mDebugColor
        }

        mLinePaint = paint {
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            strokeWidth = mLineWidth
            color = mLineColor
        }

        mRect = RectF(0f, 0f, width.toFloat(), height.toFloat())


    }


    /**
     * Produces a box no taller than it is wide: the width comes from the usable specs, and the
     * height is cut to the part of the circle that the arc and thumb reach below the center.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)


        // AT_MOST counts as no size. Both AT_MOST gives 300. If only one side is AT_MOST, the
        // other side's size is used.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = 0
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = 0
        }

        val finalHeight: Int
        val finaleWidth: Int
        if (widthSize == 0 && heightSize == 0) {
            finaleWidth = 300
        } else {
            // Example: width EXACTLY 400 with height AT_MOST gives 400; EXACTLY 400 by 500 gives
            // the smaller side, 400.
            finaleWidth = if (widthSize == 0) heightSize else if (heightSize == 0) widthSize else Math.min(widthSize, heightSize)
        }


        // 控件的有效高度
        finalHeight = calculateHeight(finaleWidth / 2)
        logger("size = $finaleWidth, finaleWidth = $finaleWidth, finaleHeight = $finalHeight")
        // With the defaults and width 300, the height is 286, so the view is slightly shorter than
        // it is wide.
        setMeasuredDimension(finaleWidth, if (finalHeight > finaleWidth) finaleWidth else finalHeight)
    }





    /**
     * Distance from the top to the lowest point the gauge reaches: a radius above the center,
     * radius·cos(half the bottom gap) down to the arc ends, plus half a thumb. Radius 150, a 270°
     * arc and thumb 60 give 150 + 150·cos 45° + 30 ≈ 286.
     */
    private fun calculateHeight(radius: Int): Int {
        return (radius + radius * Math.cos(angel2Degree((360 - mTotalAngle) / 2)) + mThumbSize / 2).toInt()
    }



    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)


        // 滑块按下时放大的尺寸
        val offset = Math.min(10f, mThumbSize / 4)


        // Geometry uses only the width, so the center sits width/2 from the top even when the
        // measured height is smaller.
        val arcSize = width


        // 添加底线width
        val space = calculateSpace(offset)
        // With the defaults and width 300: space is 10 + 30 = 40, halfSize is 150 and mRadius is
        // 110, the radius of the stroke's center line.
        val halfSize = arcSize / 2
        mRadius = halfSize - space

        // 中心点 x,y
        mCenterPoint.x = width / 2f
        mCenterPoint.y = width / 2f


        logger("arcSize = $arcSize")

        /**
         * 绘制中间圆
         */
        run {
            // The disc is inset by twice the space plus offset, giving a radius of halfSize −
            // 2·space − offset, which is 150 − 80 − 10 = 60 with the defaults.
            canvas.drawArc(space * 2 + offset, space * 2 + offset, arcSize - space * 2 - offset, arcSize - space * 2 - offset, 0f, 360f, true, mCenterPaint)
        }

        mCenterPaint.setShadowLayer(default_shadow_width, 1f, 1f, StoveProgressBar.default_thumbShadow)


        // 起始弧度
        val startAngle = calculateStart(mTotalAngle)
        // Clamping to 0..mMax also keeps the animation's overshoot from drawing past either end of
        // the arc.
        val minProgress: Float
        if (mCurrentProgress > mMax) {
            minProgress = mMax
        } else if (mCurrentProgress < 0) {
            minProgress = 0f
        } else {
            minProgress = mCurrentProgress
        }
        // Sweep in degrees; progress 50 of max 100 on a 270° arc gives 135°.
        val realProgress = mTotalAngle * minProgress / mMax


        // Thumb angle in radians, measured from straight down and growing clockwise on screen to
        // match the sin/cos below. The arc start is 45° with the defaults, and progress 50 gives
        // 180°, the top.
        val realSweepRadius = angel2Degree((360 - mTotalAngle) / 2 + realProgress)


        // 绘制底色
        canvas.drawArc(space, space, arcSize - space, arcSize - space, startAngle, mTotalAngle, false, mBackgroundPaint)
        // 绘制进度
        canvas.drawArc(space, space, arcSize - space, arcSize - space, startAngle, realProgress, false, mForegroundPaint)




        // 线条内外两端到圆心的距离

        val progressX = mRadius - mBackgroundWidth / 2

        // progressX is the inner edge of the stroke and progressY lies half a thumb further out;
        // each tick runs between these radii, 100 and 130 with the defaults.
        val progressY = mThumbSize / 2f + progressX


        /**
         * 绘制进度条两端的线条
         */
        val leftButRightDegree = length2ArcDegree(progressX.toDouble(), (mBackgroundWidth / 2).toDouble())

        // Each tick sits past its arc end by the angle of a chord half a stroke wide at the inner
        // radius, about 0.1 rad with the defaults, roughly where the square stroke caps end.
        val startDegree = angel2Degree((360 - mTotalAngle) / 2 + 0) - leftButRightDegree
        val SweepDegree = angel2Degree((360 - mTotalAngle) / 2 + mTotalAngle) + leftButRightDegree

        logger("leftDegree = $startDegree")
        logger("rightDegree = $SweepDegree")
        logger("offsetDegree = $leftButRightDegree")



        canvas.drawLine(
                (halfSize - progressY * Math.sin(startDegree)).toFloat(),
                (halfSize + progressY * Math.cos(startDegree)).toFloat(),
                (halfSize - progressX * Math.sin(startDegree)).toFloat(),
                (halfSize + progressX * Math.cos(startDegree)).toFloat(),
                mLinePaint
        )
        canvas.drawLine(
                (halfSize - progressY * Math.sin(SweepDegree)).toFloat(),
                (halfSize + progressY * Math.cos(SweepDegree)).toFloat(),
                (halfSize - progressX * Math.sin(SweepDegree)).toFloat(),
                (halfSize + progressX * Math.cos(SweepDegree)).toFloat(),
                mLinePaint
        )


        // Thumb center on the stroke's center line; with the defaults and progress 50 it is (150 −
        // 110·sin π, 150 + 110·cos π) = (150, 40).
        val cx = halfSize - (mRadius).toDouble() * Math.sin(realSweepRadius)
        val cy = halfSize + (mRadius).toDouble() * Math.cos(realSweepRadius)
        logger("cx = $cx , cy = $cy")
        mThumbPaint.setShadowLayer(default_shadow_width, 1f, 1f, StoveProgressBar.default_thumbShadow)
        // While dragging, the thumb is drawn white and enlarged by offset.
        if (mMoving) {
            mThumbPaint.color = Color.WHITE
        } else {
            mThumbPaint.color = mThumbColor
        }
        canvas.drawCircle(
                cx.toFloat(),
                cy.toFloat(),
                if (mMoving) {(mThumbSize / 2)  + offset } else mThumbSize / 2,
                mThumbPaint
        )
    }



    /**
     * After a permitted ACTION_DOWN the gesture is consumed, and every value change made here goes
     * through notifyChanged without animation.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (!canDrag) {
            return false
        }

        when (event.action) {



            MotionEvent.ACTION_MOVE -> {

                val threshold = ViewConfiguration.get(context).scaledTouchSlop

                val x = event.x
                val y = event.y

                if (p2pLength(x, y, mLastMoveX, mLastMoveY) > threshold) {
                    mTouchPoint.x = x
                    mTouchPoint.y = y

                    mMoving = true

                    // Only touches inside the isPointInProgress band change the value; any other
                    // touch lets the parent intercept again and ends the drag look.
                    if (isPointInProgress(mTouchPoint)) {
                        logger("在里面！！！！！")
                        val curProgress = pointToProgress(mTouchPoint)
                        val preProgress = mProgress

                        // Dragged values are rounded to whole numbers.
                        val targetProgress = Math.round(curProgress).toFloat()
                        // cc1 and cc2 reject a jump straight between 0 and mMax, as happens when
                        // the finger crosses the bottom gap. cc3 also requires the target to be in
                        // range and within half of mMax of the old value, so with max 100 a move
                        // from 30 to 85 is ignored.
                        val cc1 = preProgress == 0f && targetProgress == mMax
                        val cc2 = preProgress == mMax && targetProgress == 0f
                        val cc3 = targetProgress in 0f ..mMax && Math.abs(preProgress - targetProgress) <= mMax / 2

                        if (cc1 || cc2 || !cc3) {
                            logger("在里面！！！！！下面 停止触摸")
                        } else {
                            notifyChanged(targetProgress, false)
                            onActionMoveListener(targetProgress)
                        }


                        mLastMoveX = x
                        mLastMoveY = y


                    } else
                    run {

                        logger("bu 在里面！！！！！")
                        parent.requestDisallowInterceptTouchEvent(false)
                        mMoving = false
                    }


                }
            }
            MotionEvent.ACTION_DOWN -> {

                // A listener returning false refuses the gesture; returning false from ACTION_DOWN
                // means the view receives no further events of that gesture.
                if (!onActionStartListener()) {
                    return false
                }
                parent.requestDisallowInterceptTouchEvent(true)

                val x = event.x
                val y = event.y

                mTouchPoint.x = x
                mTouchPoint.y = y


                if (isPointInProgress(mTouchPoint)) {
                    logger("在里面！！！！！")
                    // A press jumps straight to the touched value without rounding.
                    notifyChanged(pointToProgress(mTouchPoint), false)
                } else {
                    logger("bu 在里面！！！！！")
                }

            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
                mMoving = false


                // Snaps the drawn value into 0..mMax and truncates it to an integer, so 42.7
                // becomes 42; the end listener receives that same integer.
                val finalProgress = progress.coerceIn(0f, mMax).toInt()
                logger("finalProgress = $progress")


                invalidate()

                // 展示进度
                notifyChanged(finalProgress.toFloat(), false)
                onActionEndListener(finalProgress)
            }
        }
        return true
    }

    /**
     * Start angle in Canvas degrees, where 0 is three o'clock and angles grow clockwise; a 270°
     * arc starts at 135°, lower left, and ends at 45°, lower right.
     */
    private fun calculateStart(totalAngle: Float): Float {
        return (360 - totalAngle) / 2 + 90
    }

    /**
     * Picks a branch by quadrant around the center and finds the point's angle from an axis. It
     * converts that to radians swept from the arc start and scales by mMax over the total sweep.
     * Points in the bottom gap give values below 0 or above mMax; the move path rejects these, and
     * drawing and onProgressChanged clamp them.
     */
    private fun pointToProgress(point: PointF): Float {
        val startAngle = calculateStart(mTotalAngle)
        val sweepRadius = (360 - mTotalAngle) / 2f

        val distance = p2pLength(point, mCenterPoint)
        var radius: Double
        var progressRadius: Double


        val totalRadius = angel2Degree(mTotalAngle)
        // These are radians measured from straight down; leftRadius and rightRadius are the arc
        // ends and feed only the log checks.
        val startRadius = angel2Degree((360 - mTotalAngle) / 2f)
        val leftRadius = angel2Degree(0 + sweepRadius)
        val rightRadius = angel2Degree(sweepRadius + mTotalAngle)

        logger("pointToProgress totalDegree : $totalRadius  ($leftRadius ~ $rightRadius) startAngle:$startAngle")

        if (point.x <= mCenterPoint.x && point.y >= mCenterPoint.y) {

            // 左下

            radius = Math.abs(Math.acos((mCenterPoint.x - point.x) * 1.0 / distance * 1.0))

            logger("    pointToProgress currentDegree : $radius")
            if (!(radius > leftRadius && radius < rightRadius)) {
                logger("    pointToProgress currentDegree : error~~~~~")

            }

            // The value rises as the point climbs toward the leftward horizontal. With the
            // defaults, π/4 below it gives 0, and the horizontal gives 100·(π/4)/(3π/2) ≈ 16.7.
            progressRadius = mMax * (startRadius - radius)

            progressRadius /= totalRadius




        } else if (point.x <= mCenterPoint.x && point.y <= mCenterPoint.y) {

            // 左上
            radius = Math.abs(Math.acos((mCenterPoint.x - point.x) * 1.0 / distance * 1.0))
            logger("    pointToProgress currentDegree : $radius")
            // Angle above the leftward horizontal plus the sweep below it; straight up gives
            // 100·(π/2 + π/4)/(3π/2) = 50.
            progressRadius = radius + startRadius
            progressRadius = mMax * progressRadius
            progressRadius /= totalRadius


        } else if (point.x > mCenterPoint.x && point.y < mCenterPoint.y) {
            // 右上
            radius = Math.abs(Math.asin((point.x - mCenterPoint.x) * 1.0 / distance * 1.0))
            logger("    pointToProgress currentDegree : $radius")
            progressRadius = radius + startRadius

            // Angle from straight up toward the right, plus the quarter turn already swept; the
            // rightward horizontal gives 100·(π/2 + π/4 + π/2)/(3π/2) ≈ 83.3.
            progressRadius = mMax * (progressRadius + angel2Degree(90f)) / totalRadius

        } else if (point.x > mCenterPoint.x && point.y > mCenterPoint.y) {

            // 右下
            radius = Math.abs(Math.acos((point.x - mCenterPoint.x) * 1.0 / distance * 1.0))
            logger("    pointToProgress currentDegree : $radius")
            if (!(radius > leftRadius && radius < rightRadius)) {
                logger("    pointToProgress currentDegree : error~~~~~")
            }
            progressRadius = radius + startRadius

            // Angle below the rightward horizontal plus the half turn already swept; the arc end,
            // 45° below, gives 100·(π/4 + π/4 + π)/(3π/2) = 100.
            progressRadius = mMax * (progressRadius + angel2Degree(180f)) / totalRadius

        } else {
            progressRadius = 0.0
        }


        return progressRadius.toFloat()


    }

    /**
     * True when the touch lies within five thumb sizes of the stroke's center line. With radius
     * 110 and thumb 60 the band is −190..410, so only points more than 410 px from the center
     * fail.
     */
    private fun isPointInProgress(point: PointF): Boolean {


        // 触摸点到中心点的距离是否在圆环附近
        val bigger = mRadius + mThumbSize * 5f
        val smaller = mRadius - mThumbSize * 5f
        val touchLength = p2pLength(point, mCenterPoint).also { logger("$it in ($smaller-$bigger)?") }

        return smaller <= touchLength && touchLength <= bigger

    }

    private fun p2pLength(x1: Float, y1: Float, x2: Float, y2: Float): Double {
        return Math.sqrt(Math.pow((x1 - x2) * 1f.toDouble(), 2.0) + Math.pow((y1 - y2) * 1f.toDouble(), 2.0))
    }

    private fun p2pLength(p1: PointF, p2: PointF): Double {
        logger("p1=[" + p1.x + "," + p1.y + "]")
        logger("p2=[" + p2.x + "," + p2.y + "]")
        return Math.sqrt(Math.pow((p1.x - p2.x) * 1.0.toDouble(), 2.0) + Math.pow((p1.y - p2.y) * 1f.toDouble(), 2.0))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops the update listener from invalidating a detached view.
        circleAnimation?.cancel()
    }

    /**
     * Clamps to 0..mMax and applies the value; with immediately true it is drawn at once,
     * otherwise it animates only if the animation attribute is set.
     */
    fun setProgress(progress: Float, immediately: Boolean = true) {
        logger("progress = $progress immediately=$immediately")
        mProgress = when {
            progress < 0 -> 0f
            progress > mMax -> mMax
            else -> progress
        }


        notifyChanged(immediately)
    }

    /**
     * Values of 0 or below are ignored. A lower max clamps mProgress but neither redraws nor
     * notifies; the next onDraw clamps mCurrentProgress against the new max.
     */
    fun setMax(max: Float, immediately: Boolean = true) {
        logger("max = $max immediately=$immediately")
        if (max <= 0) return
        mMax = max
        // 设置最大值
        if (mProgress > max) {
            mProgress = max
        }

    }

    /**
     * Both the stored color and the paint are updated, because onDraw reads only the paint.
     */
    fun setProgressColor(@ColorInt color: Int) {
        mForegroundColor = color
        mForegroundPaint.color = color
        invalidate()
    }


    /**
     * Redraws at once when immediately is true; otherwise animates if the animation attribute
     * is set.
     */
    private fun notifyChanged(immediately: Boolean) {
        notifyChanged(mProgress, if (immediately) false else mAnimation)
    }

    /**
     * With animation, the target goes to startAnimation and mProgress is left unchanged; without
     * it, target and drawn value are set together. Either way onProgressChanged fires at once,
     * with the value clamped to 0..mMax, before any animation finishes.
     */
    private fun notifyChanged(progress: Float, animation: Boolean = true) {
        if (animation) {
            startAnimation(progress)
        } else {
            mProgress = progress
            mCurrentProgress = progress
            invalidate()
        }


        onProgressChanged(when {
            progress < 0 -> 0f
            progress > mMax -> mMax
            else -> progress
        })
    }

    /**
     * onProgressChanged fires on every notifyChanged. onActionStartListener is asked on
     * ACTION_DOWN and can veto the gesture. onActionMoveListener receives each accepted
     * whole-number move, and onActionEndListener receives the truncated value on release or
     * cancel.
     */
    var onProgressChanged : (progress : Float) -> Unit = {}
    var onActionStartListener : ()-> Boolean = {true}
    var onActionMoveListener: (progress: Float)->Unit = {}
    var onActionEndListener : (progress : Int) -> Unit = {}

    /**
     * Target queued while an animation runs; only the latest is kept, and −1 means none is queued.
     */
    private var mPending: Float = -1f



    /**
     * Animates mCurrentProgress from its current value to end over 500 ms. A call made while an
     * animation runs only records end in mPending, and the end listener starts that target when
     * the current run finishes.
     */
    private fun startAnimation(end: Float) {
       if (circleAnimation?.isRunning == true) {
           mPending = end
       } else {
           // 初始的进度条位置
           val start = mCurrentProgress
           circleAnimation?.cancel()

           // 渐变动画
           circleAnimation = ValueAnimator.ofFloat(start, end).apply {
               // The overshoot can carry the value past end, and onDraw clamps it at 0 and mMax.
               addUpdateListener { diff ->
                   mCurrentProgress = diff.animatedValue as Float
                   invalidate()
               }



               duration = 500

               // 回弹插值
               interpolator = OvershootInterpolator()
               addListener(object : AnimatorListenerAdapter() {
                   override fun onAnimationEnd(animation: Animator) {
                       // 执行动画期间挂起的目标进度
                       if (mPending != -1f) {
                           startAnimation(mPending)
                           mPending = -1f
                       }
                   }
               })
           }
           circleAnimation?.start()
       }

    }

    /**
     * Changes the widths used for geometry in onDraw and calculateSpace. The paints' stroke widths
     * are set only when onFinishInflate builds the paints, and no redraw is requested here.
     */
    fun setBackgroundWidth(width : Float = default_BackgroundWidth) {
        mBackgroundWidth = width
        mForegroundWidth = width
    }

    /**
     * Inset from the view edge to the stroke's center line: half the widest stroke when the thumb
     * is no larger than it, otherwise half the thumb plus def, the press enlargement. With the
     * defaults, thumb 60 exceeds 20, so the inset is 10 + 30 = 40.
     */
    private fun calculateSpace(def: Float): Float {

        val border = Math.max(mBackgroundWidth, mForegroundWidth)



        val space = if (mThumbSize <= border) {
            border / 2f
        } else {
            def + mThumbSize / 2f
        }
        logger("mBackgroundWidth="+mBackgroundWidth+",mForegroundWidth="+mForegroundWidth+",mThumbSize="+mThumbSize+" ,calculateSpace=" + space)
        return space
    }

}
