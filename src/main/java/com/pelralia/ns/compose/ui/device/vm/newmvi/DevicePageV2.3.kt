/*
 * Renders a circular temperature control whose state comes from rememberCircleProgressBarState and
 * is re-synced from the DeviceStateVo whenever its progress data or UI status changes. Changes
 * made on the bar or through PlusAndMinus travel back as progress values, which are shifted by 32
 * into temperatures before reaching onTemperatureAction. The center label and the inner disc read
 * state2, so they follow both updates from vo and local changes.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.pelralia.ns.compose.component.xplBorder
import com.pelralia.ns.compose.ui.device.progress.CircleProgressBarDefaults
import com.pelralia.ns.compose.ui.device.progress.CircleProgressBarLayout
import com.pelralia.ns.compose.ui.device.progress.ProgressStatus
import com.pelralia.ns.compose.ui.device.progress.rememberCircleProgressBarState
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.getProgressValue
import com.pelralia.ns.compose.ui.device.vo.progress2Tmp

// Circular temperature progress bar with its center label and the plus/minus controls.
@Composable
private fun CenterPart(
    vo: DeviceStateVo,
    onTemperatureAction: (Float) -> Unit,
    onPreChanged: suspend () -> Boolean
) {
    val min = 32
    // Progress values start at 0, temperatures start at min.
    val progress2Temp: (Float) -> Unit = {
        val temperature = it + min
        onTemperatureAction.invoke(temperature)
    }
    // rememberUpdatedState lets the callback captured once by the remembered bar state always call
    // the latest progress2Temp, and through it the newest onTemperatureAction.
    val state1 = rememberUpdatedState(progress2Temp)
    val initProgress = vo.progressData.getProgressValue()
    // The range passed to the bar state is 16 (48 minus 32); for example, progress 5f becomes
    // temperature 37f in progress2Temp.
    val range = 48f - min
    val state2 = rememberCircleProgressBarState(
        initProgress,
        range,
        {
            ""
        },
        {
            ""
        },
        {
            state1.value(it)
        }
    )
    Logger("CenterPart", "$vo")
    // Keyed on progressData and uiStatus, so the effect reruns only when one of them changes; each
    // run overwrites the progress and status held in state2 with the values from vo and re-wraps
    // onPreChanged.
    LaunchedEffect(vo.progressData, vo.uiStatus) {
        LoggerI("CenterPart#LaunchedEffect", "${vo.progressData}/ ${vo.uiStatus}")
        state2.progress = vo.progressData.getProgressValue()
        state2.status = vo.uiStatus
        state2.onPreChanged = { onPreChanged() }
    }
    val height = CircleProgressBarDefaults.progressHeightExtraBottom
    Box(
        modifier = Modifier
            .height(height)
            .fillMaxWidth()
            .xplBorder(debug = state2.debug),
        contentAlignment = Alignment.TopStart
    ) {
        CircleProgressBarLayout(
            modifier = Modifier
                .height(CircleProgressBarDefaults.progressHeight)
                .fillMaxWidth()
                .align(Alignment.TopCenter),
            state = state2,
            inner = {
                Spacer(
                    modifier = Modifier
                        .size(CircleProgressBarDefaults.progressBarWidth * 3 * if (state2.status == ProgressStatus.End) 1f else 1.1f)
                        .shadow(elevation = if (state2.status == ProgressStatus.End) 2.dp else 4.dp, CircleShape)
                        .clip(CircleShape)
                        .drawWithContent {
                            // In End status the inner disc is painted as a plain white circle
                            // filling the clipped area, and it is also smaller (factor 1f against
                            // 1.1f) and has lower elevation (2.dp against 4.dp) than in other
                            // states.
                            when (state2.status) {
                                ProgressStatus.End -> {
                                    drawCircle(color = Color.White, radius = size.width / 2)
                                }
                                else -> {
                                    drawContent()
                                }
                            }

                        }
                )
            },
            action = {
                CenterLabel(progress2Tmp(state2.progress, vo.progressData.min), vo)
            }
        )
        // PlusAndMinus gets the BoxScope, the shared state2 and state1.value, so the temperatures
        // it reports go through the same 32 offset as the bar.
        PlusAndMinus(
            this,
            state2,
            vo.uiStatus,
            state1.value
        )
    }
}
