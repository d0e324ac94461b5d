/*
 * Draws a minus button and a plus button in a row at the bottom centre of an enclosing box, and
 * each one asks the caller to move the circle progress by one step. The device status picks each
 * icon, and the progress state's enabled flag decides whether taps are accepted. PlusAndMinus
 * works out the target value and passes a remembered click lambda to PlusOrMinus, which shows the
 * image as a clickable element.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.pelralia.ns.R
import com.pelralia.ns.compose.component.xplBorder
import com.pelralia.ns.compose.ui.device.progress.CircleProgressBarState
import com.pelralia.ns.compose.ui.device.vo.DeviceStatus
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOn
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOn

@Composable
private fun PlusAndMinus(
    scope: BoxScope,
    circleProgressBarState: CircleProgressBarState,
    uiStatus: DeviceStatus,
    onPlusOrMinusAction: (Float) -> Unit,
) {
    Row(
        modifier = with(scope) {
            // with(scope) brings BoxScope's align into reach, so this row must be placed inside a
            // Box.
            Modifier.xplBorder(width = 1.dp, isDevelopMode = circleProgressBarState.debug)
                .align(Alignment.BottomCenter)
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the online, switched-on state shows the active icon
        val minusIcon = when (uiStatus) {
            // Icon and clickability are independent: uiStatus only selects the artwork, while taps
            // follow circleProgressBarState.enabled.
            OffLineSwitchOff, OffLineSwitchOn, OnLineSwitchOff -> R.drawable.button_minus_dis
            OnLineSwitchOn -> R.drawable.button_minus_nor
        }
        // The new value is computed from progress when the click happens, so a progress of 20f
        // sends 19f; no bounds are applied here.
        PlusOrMinus(
            iconRes = minusIcon,
            enable = circleProgressBarState.enabled,
            onClick = remember(onPlusOrMinusAction, circleProgressBarState) {
                { onPlusOrMinusAction(circleProgressBarState.progress - 1) }
            },
        )

        Spacer(modifier = Modifier.width(62.dp))

        val plusIcon = when (uiStatus) {
            OffLineSwitchOff, OffLineSwitchOn, OnLineSwitchOff -> R.drawable.button_plus_dis
            OnLineSwitchOn -> R.drawable.button_plus_nor
        }
        // Keyed on both the callback and the state object, so the lambda is rebuilt when either
        // instance changes; a progress of 20f sends 21f.
        PlusOrMinus(
            iconRes = plusIcon,
            enable = circleProgressBarState.enabled,
            onClick = remember(onPlusOrMinusAction, circleProgressBarState) {
                { onPlusOrMinusAction(circleProgressBarState.progress + 1) }
            },
        )
    }
}

@Composable
private fun PlusOrMinus(
    iconRes: Int,
    enable: Boolean,
    onClick: () -> Unit,
) {
    // With indication set to null, a press draws no ripple or other visual feedback.
    Image(
        painter = painterResource(id = iconRes),
        contentDescription = null,
        modifier = Modifier
            .wrapContentSize()
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null,
                enabled = enable,
                onClick = remember(onClick) { { onClick() } },
            )
    )
}
