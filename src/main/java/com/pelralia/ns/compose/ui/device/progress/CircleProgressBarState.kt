/*
 * Holds the Compose state behind a circular progress ring: progress, its sweep angle, the gap cut
 * from the ring, colours, the enabled flag and the thumb position. Progress and angle are tied
 * through calculatePerAngel, so writing either one updates the other. setStatus maps a device
 * status onto the enabled flag and the colours.
 */
package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import com.pelralia.ns.compose.theme.app_textColor_666666
import com.pelralia.ns.compose.theme.app_textColor_999999
import com.pelralia.ns.compose.ui.device.vo.DeviceStatus
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOn
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Keeps progress (0..max) and its sweep angle in step; the ring spans 360° minus the cutAngel
 * gap.
 */
class CircleProgressBarState(
    progress: Float,
    maxF: Float,
    onTemperatureAction: (Float) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val onChanged: suspend (Float) -> Unit = { delay(0) },
    val list: List<Int> = listOf()
) {


    val onTemperatureUPAction: (Float) -> Unit by mutableStateOf(onTemperatureAction)

    var max: Float by mutableFloatStateOf(maxF)

    private var progressInternal: Float by mutableFloatStateOf(progress)
    private var angelInternal: Float by mutableFloatStateOf(0f)


    // 切割角度
    var cutAngel by mutableStateOf(CutAngel.Normal)

    // 切割方向
    var cutDirection by mutableStateOf(CutDirection.Bottom)

    var debug by mutableStateOf(false)

    var enabled by mutableStateOf(true)


    // 描点位置
    var thumbOffset by mutableStateOf(Offset.Zero)

    var status by mutableStateOf(ProgressStatus.End)

    val onThumbOffsetChanged: (Offset, Float) -> Unit by mutableStateOf({ it: Offset, _: Float ->
        thumbOffset = it
    })

    var onPreChanged: (suspend (Float) -> Boolean) =
        { progress ->
            true
        }

    var leftText: () -> String = { "0℃" }

    var rightText: () -> String = { "${max.toInt()}℃" }


    var foregroundColor: Color by mutableStateOf(CircleProgressBarDefaults.ForegroundColor)

    var textColor: Color by mutableStateOf(app_textColor_666666)


    init {
        // Guards the division by max in calculatePerAngel and calculateProgress2Angel.
        require(maxF > 0f) { "maxF:$maxF < 0" }
    }

    var angel: Float
        get() = angelInternal
        set(value) {
            // Converts degrees to progress. With the Normal 90° cut and max 30, each unit spans
            // 270/30 = 9°, so an angle of 135 gives progress 15. The angle is stored as given, and
            // only the derived progress is clamped.
            val progressRaw = value / calculatePerAngel()
            angelInternal = value
            progressInternal = checkProgress(progressRaw)
        }

    var progress: Float
        get() = progressInternal
        set(value) {
            // Writes are dropped unless status is End.
            if (status != ProgressStatus.End) {
                return
            }
            val checkProgress = checkProgress(value)
            progressInternal = checkProgress(checkProgress)
            // The angle is rebuilt from the clamped value. For example, progress 40 with max 30
            // clamps to 30, which gives 270° under the Normal cut.
            angelInternal = calculatePerAngel() * progressInternal
        }


    private fun checkProgress(value: Float): Float {
        return when {
            value > max -> max
            value < 0 -> 0f
            else -> value
        }
    }


    // The usable sweep is the full circle minus the gap, for example 360 − 120 = 240 for Big.
    internal fun calculateMaxAngel(): Float {
        return 360F - cutAngel.angel
    }

    internal fun calculatePerAngel(): Float {
        return calculateMaxAngel() / max
    }

    // Uses the same ratio as calculatePerAngel but does not clamp, so progress above max maps past
    // the usable sweep.
    fun calculateProgress2Angel(progress: Float): Float {
        return calculateMaxAngel() * progress * 1f / max
    }

    fun setStatus(uiStatus: DeviceStatus) {
        // An offline device in either switch state is disabled and gets faded grey text. Statuses
        // other than the four handled here leave every value unchanged.
        if (uiStatus == OffLineSwitchOff || uiStatus == OffLineSwitchOn) {
            enabled = false
            foregroundColor =  CircleProgressBarDefaults.ForegroundColor_dis
            textColor = app_textColor_999999.copy(alpha = 0.8f)
        } else {
            if (uiStatus == OnLineSwitchOff) {
                D.e("[setStatus]PowerOff")
                enabled = false
                foregroundColor = CircleProgressBarDefaults.ForegroundColor_nor
                textColor = app_textColor_999999
            } else if (uiStatus == OnLineSwitchOn) {
                D.e("[setStatus]PowerOn")
                enabled = true
                foregroundColor = CircleProgressBarDefaults.ForegroundColor
                textColor = app_textColor_666666
            }
        }
    }

}
