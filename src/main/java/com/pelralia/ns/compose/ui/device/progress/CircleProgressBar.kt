package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun CircleProgressBar(
    modifier: Modifier = Modifier,
    state: CircleProgressBarState,
) {
    // The Spacer has no content of its own; what is shown comes from the modifier built by
    // ProgressBarScopeV2.circleProgressBar.
    Spacer(
        modifier = ProgressBarScopeV2.circleProgressBar(
            modifier = modifier
                .padding(0.dp)
                .fillMaxWidth(),
            state = state
        )
    )
}

/**通过累计角度，获取对应在XY轴的坐标点偏移，由于浮点精度的原因，略微偏差*/
internal fun angel2OffsetReal(
    radius: Float,
    stareAngel: Float,
    sweepAngel: Float, tag: String = ""
): Offset {
    // angel2degree takes abs then mod 360, so degree is in [0, 2π); -90 maps to 90, not 270. Only
    // a NaN angle reaches the throwing else.
    val degree: Double = angel2degree(stareAngel, sweepAngel)
    return if (degree >= 0 && degree < PI / 2) {
        Offset(
            (radius * cos(degree)).toFloat(),
            (radius * sin(degree)).toFloat()
        )
    } else if (degree >= PI / 2 && degree < PI) {
        Offset(
            (-radius * cos(PI - degree)).toFloat(),
            (radius * sin(PI - degree)).toFloat()
        )
    } else if (degree >= PI && degree < PI * 3 / 2) {
        Offset(
            (-radius * cos(degree - PI)).toFloat(),
            (-radius * sin(degree - PI)).toFloat()
        )
    } else if (degree >= PI * 3 / 2 && degree < PI * 2) {
        Offset(
            (radius * cos(PI * 2 - degree)).toFloat(),
            (-radius * sin(PI * 2 - degree)).toFloat()
        )
    } else throw IllegalStateException("angel2Offset fail $degree")
}

/** 角度转换为弧度，先取 0~360 范围内的角度 */
internal fun angel2degree(
    stareAngel: Float,
    sweepAngel: Float
) = abs(stareAngel + sweepAngel) % 360 * Math.PI / 180

/** 以半径为圆心偏移量，计算角度对应的坐标点 */
private fun angel2Offset(
    radius: Float,
    stareAngel: Float,
    sweepAngel: Float, tag: String = ""
): Offset? {
    // Same split as angel2OffsetReal, shifted by radius so the result is relative to the top-left
    // of a 2r box. With y downward, radius 100 at 90° gives (100, 200). A NaN angle gives null.
    val degree: Double = angel2degree(stareAngel, sweepAngel)
    return when {

        degree >= 0 && degree < PI / 2 -> Offset(
            (radius * cos(degree)).toFloat() + radius,
            radius + (radius * sin(degree)).toFloat()
        )
        degree >= PI / 2 && degree < PI ->  Offset(
            radius - (radius * cos(PI - degree)).toFloat(),
            radius+ (radius * sin(PI - degree)).toFloat()
        )
        degree >= PI && degree < PI * 3 / 2 -> Offset(
            radius - (radius * cos(degree - PI)).toFloat(),
            radius - (radius * sin(degree - PI)).toFloat()
        )
        degree >= PI * 3 / 2 && degree < 2 * PI -> Offset(
            radius + (radius * cos(PI * 2 - degree)).toFloat(),
            radius - (radius * sin(PI * 2 - degree)).toFloat()
        )
        else -> null
    }
}

internal fun onProgressChangedInternal(
    firstDown: Boolean = false,
    currentAngel: Float,
    cutAngel: CutAngel,
    cutDirection: CutDirection,
    maxAngel: Float,
    max: Float,
    lastAngel: Float,
    onProgressChanged: (progress: Float, fromUser: Boolean) -> Unit,
    onAngelChanged: (angel: Float, fromUser: Boolean) -> Unit
) {
    // With a 90° gap, midAngle = 225.
    val midAngle: Float = 180 + cutAngel.angel / 2f
    // Maps the touch angle to a position along the arc. With a 90° gap: 225 → 0, 0 → 225, 350 →
    // 225 + 10 = 235.
    val markedAngel = when {
        currentAngel >= 360 - cutAngel.angel / 2f -> {
            val clockwise = 360 - currentAngel
            midAngle + clockwise
        }
        else -> midAngle - currentAngel
    }
    /** 超出可操作范围的角度被截取，并标记为不可响应 */
    val (degree, actionAble) = when {
        // Negative means the touch lies in the gap; past half the gap it snaps to max, otherwise
        // to 0.
        markedAngel < 0f -> {
            (if (abs(markedAngel) > cutAngel.angel / 2f) maxAngel else 0f) to false
        }
        markedAngel > maxAngel -> {
            maxAngel to false
        }
        else -> {
            markedAngel to true
        }
    }

    // Touches in the gap or beyond maxAngel give no callback.
    if (!actionAble) {
        D.e("[pointerInput] 在禁区的不响应 $markedAngel ")
        return
    }
    // After the first down, a move of half of maxAngel or more is dropped. This stops a drag from
    // jumping across the gap between the two ends. At an end, only positions on that end's half
    // are accepted.
    val check = if (!firstDown) {
        when {
            lastAngel <= 0f -> degree < maxAngel / 2
            lastAngel >= maxAngel ->
                degree > maxAngel / 2
            else -> abs(degree - lastAngel) < maxAngel / 2
        }

    } else true
    /**check 连续绘制的有效性*/
    if (!check) {
        D.e("[pointerInput] check 失败 $degree / $maxAngel")
        return
    }
    D.e(
        "[onProgressChangedInternal]  $degree / $lastAngel ™max:$maxAngel"
    )
    onAngelChanged(degree, true)
    /**通知弧度变化*/
}

private fun p2pLength(p1: Offset, p2: Offset): Double {
    return Math.sqrt(Math.pow((p1.x - p2.x) * 1.toDouble(), 2.0) + Math.pow((p1.y - p2.y) * 1.toDouble(), 2.0))
}

/**
 * Result is in degrees: right 0, up 90, left 180, down 270.
 */
private fun offset2Degree(point: Offset, center: Offset, tag: String = ""): Double =
    p2pLength(point, center).run {
        when {
            /**第3象限*/
            point.x < center.x && point.y >= center.y -> {
                (abs(acos((center.x - point.x) * 1.toDouble() / this * 1.toDouble())))
                    .let { radian ->
                        (degree2Angel(radian) + 180)
                            .also { D.e("offset2Degree 3 - $radian --> $it") }
                    }
            }
            /**第2象限*/
            point.x < center.x && point.y <= center.y -> {
                (abs(acos((-point.y + center.y) * 1.toDouble() / this * 1.toDouble())))
                    .let { radian ->
                        (degree2Angel(radian) + 90)
                            .also { D.e("offset2Degree 2 - $radian --> $it") }
                    }
            }
            /**第1象限*/
            point.x > center.x && point.y <= center.y -> {
                (abs(acos((-center.x + point.x) * 1.toDouble() / this * 1.toDouble())))
                    .let { radian ->
                        degree2Angel(radian)
                            .also { D.e("offset2Degree 1 - $radian --> $it") }
                    }
            }
            /**第4象限*/
            point.x > center.x && point.y >= center.y -> {
                (abs(acos((point.y - center.y) * 1.toDouble() / this * 1.toDouble())))
                    .let { radian ->
                        (degree2Angel(radian) + 270)
                            .also { D.e("offset2Degree 4 - offset2Degree:$radian --> angel:$it") }
                    }
            }
            point.x == 0f && point.y < center.y -> 270.0
            point.x == 0f && point.y >= center.y -> 90.0
            point.y == 0f && point.x < center.x -> 180.0
            point.y == 0f && point.x >= center.x -> 0.0

            else -> throw IllegalStateException("offset2Degree fail $point $center")
        }
    }

/** 弧度转换为角度 */
private fun degree2Angel(degree: Double): Double = (180 * degree / PI)
