package com.pelralia.ns.compose.ui.device

import androidx.annotation.DrawableRes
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
private fun BoxScope.PlusAndMinus(circleProgressBarState: CircleProgressBarState, uiStatus: DeviceStatus,
                                  onPlusOrMinusAction:(value:Float)->Unit){
    // The row is pinned to the bottom centre of the enclosing Box.
    Row(
        modifier = Modifier
            .xplBorder(1.dp, circleProgressBarState.debug)
            .align(Alignment.BottomCenter),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only OnLineSwitchOn shows the active minus icon. This `when` is an expression with no
        // else, so a new DeviceStatus case must be mapped here before it compiles.
        val leftRes = when(uiStatus){
            OffLineSwitchOff,OffLineSwitchOn,OnLineSwitchOff -> {
                R.drawable.button_minus_dis
            }
            OnLineSwitchOn -> {
                R.drawable.button_minus_nor
            }
        }

        // The icon follows uiStatus, but clickability follows circleProgressBarState.enabled, so
        // the two are set independently. No range check happens here: at progress 0 the callback
        // receives -1.
        PlusOrMinus(leftRes,circleProgressBarState.enabled){
            onPlusOrMinusAction(circleProgressBarState.progress-1)
        }
        Spacer(modifier = Modifier.width(62.dp))

        val rightRes = when(uiStatus){
            OffLineSwitchOff,OffLineSwitchOn,OnLineSwitchOff -> {
                R.drawable.button_plus_dis
            }
            OnLineSwitchOn -> {
                R.drawable.button_plus_nor
            }
        }
        // Sends progress + 1 without clamping, so at progress 10 the callback receives 11.
        PlusOrMinus(rightRes,circleProgressBarState.enabled){
            onPlusOrMinusAction(circleProgressBarState.progress+1)
        }
    }
}

@Composable
private fun PlusOrMinus(@DrawableRes iconRes: Int,enable:Boolean,onClick:()->Unit){
    Image(
        painter = painterResource(id = iconRes),
        contentDescription = null,
        modifier = Modifier.wrapContentSize()
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null,
                enabled = enable
        ){
            onClick()
        }
    )
}
