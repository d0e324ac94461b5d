package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

import com.pelralia.ns.compose.component.xplBorder
import com.pelralia.ns.compose.ui.device.progress.CircleProgressBarDefaults
import com.pelralia.ns.compose.ui.device.progress.CircleProgressBarLayout
import com.pelralia.ns.compose.ui.device.progress.rememberCircleProgressBarState
import com.pelralia.ns.compose.ui.device.progress.ProgressStatus
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.getProgressValue
import com.pelralia.ns.compose.ui.device.vo.progress2Tmp

// Centre section of the circular temperature dial: builds the dial's progress
// state, keeps it in step with the device data, draws the progress bar with its
// centre label and places the plus and minus controls over it.
@Composable
private fun CenterPart(
    vo: DeviceStateVo,
    onTemperatureAction: (temp: Float) -> Unit,
    onPreChanged: suspend () -> Boolean,
) {
    // The dial spans max - min = 16 units, and a progress of 5 is sent as 37.
    val min = 32
    val max = 48f
    // Progress values are offsets from the minimum temperature.
    val progress2Temp = remember(onTemperatureAction, min) {
        { progress: Float ->
            onTemperatureAction(
                progress + min
            )
        }
    }
    // The state's onProgressChanged lambda is created once, so it reads the callback through this
    // holder; a new onTemperatureAction then still reaches the device.
    val curProgress2Temp = rememberUpdatedState(newValue = progress2Temp)
    val progressValue = vo.progressData.getProgressValue()
    val circleState =
        rememberCircleProgressBarState(
            progressValue,
            max - min,
            { "" },
            { "" },
            onProgressChanged = {
                curProgress2Temp.value(it)
            }
        )
    Logger("CenterPart", vo.toString())
    // This runs again only when progressData or uiStatus changes, and then overwrites the dial's
    // local progress and status with the device's values.
    LaunchedEffect(vo.progressData, vo.uiStatus) {
        LoggerI(
            "CenterPart#LaunchedEffect",
            "${vo.progressData}/ ${vo.uiStatus}"
        )
        circleState.progress = vo.progressData.getProgressValue()
        circleState.status = vo.uiStatus
        // onPreChanged is only refreshed when this effect runs again, not when just the callback
        // changes.
        circleState.onPreChanged = {
            onPreChanged()
        }
    }
    val sz: Modifier = Modifier
        .height(CircleProgressBarDefaults.progressHeightExtraBottom)
        .fillMaxWidth()
        .xplBorder(debug = circleState.debug)
    Box(modifier = sz, contentAlignment = Alignment.TopStart) {
        // The thumb is three bar widths wide; until the status is End it is 10% larger with a 4dp
        // shadow, e.g. a 10dp bar gives 33dp instead of 30dp.
        CircleProgressBarLayout(
            modifier =
            Modifier
                .height(CircleProgressBarDefaults.progressHeight)
                .fillMaxWidth()
                .align(alignment = Alignment.TopCenter),
            state = circleState,
            progressBarDrawer = {
                Spacer(
                    modifier =
                    Modifier
                        .size(
                            CircleProgressBarDefaults.progressBarWidth * 3 *
                                (if (circleState.status == ProgressStatus.End) 1f else 1.1f)
                        )
                        .shadow(
                            if (circleState.status == ProgressStatus.End)
                                2.dp
                            else 4.dp,
                            shape = CircleShape
                        )
                        .clip(CircleShape)
                        .drawWithContent {
                            drawContent()
                        }
                )
            },
            centerContent = {
                val temperature = progress2Tmp(circleState.progress, vo.progressData.min)
                CenterLabel(temperature, vo)
            }
        )
        // PlusAndMinus gets the callback current at this composition.
        PlusAndMinus(
            this,
            circleState,
            vo.uiStatus,
            curProgress2Temp.value
        )
    }
}
