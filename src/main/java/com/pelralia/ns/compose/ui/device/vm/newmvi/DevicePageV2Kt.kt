/*
 * Builds the device screen as one full-size column: a title bar, a weighted middle column holding
 * the tips, centre and bottom sections, and the power switch pinned below it. The title text and
 * colour come from state.uiStatus and state.mqttConnectStatus. An OTA badge is drawn over the
 * "more" icon. Each user action goes back to the caller through the callback lambdas; this
 * function keeps no state of its own.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.pelralia.ns.R
import com.pelralia.ns.compose.ui.ComposeTitle
import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.OTAPageState
import com.pelralia.ns.compose.ui.device.vo.TipsData
import com.pelralia.ns.compose.ui.device.vo.calculateTextColorCommon
import com.pelralia.ns.compose.ui.device.vo.getDesc
import com.pelralia.ns.ui.device.splus.composeui.Defaults

// Device page screen: title bar, the top, centre and bottom sections, and the power switch.
@Composable
fun DevicePageV2(
    paddingValues: PaddingValues = PaddingValues(0.dp),
    onBack: () -> Unit,
    onRight: () -> Unit,
    state: DeviceStateVo,

    debug: Boolean = true,
    onBottomAction: (BottomActionData, DeviceStateVo) -> Unit,
    onPowerAction: (Boolean) -> Unit,
    onTemperatureAction: (Float) -> Unit,

    onErrorAction: (TipsData) -> Unit,
    onPreChanged: suspend () -> Boolean
) {
    Logger("DevicePage")
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .background(Defaults.page_Background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // colorResource is composable, so it is read here in composable scope and captured for the
        // badge modifier below.
        val circleColor = colorResource(R.color.color_red_app_80)
        // With debug at its default of true, the status description is put before the title, and
        // "..." is added when MQTT is disconnected. For example, a disconnected device reads as
        // description, title, a space, then "...".
        ComposeTitle(
            title = "${if (debug) state.uiStatus.getDesc() else ""}${state.title} ${if (!state.mqttConnectStatus) "..." else ""}",
            style = TextStyle(color = state.uiStatus.calculateTextColorCommon()),
            onBackPressed = { onBack() },
            onRightPressed = { onRight() },
            rightImage = {
                Box(Modifier.fillMaxHeight(), contentAlignment = Alignment.Center) {
                    Image(
                        painter = painterResource(R.drawable.icon_more),
                        contentDescription = "more",
                        modifier = Modifier
                    )
                    // The badge shows only for the Upgrade and Upgrading OTA states; every other
                    // state shows the plain icon.
                    if (state.otaInfo is OTAPageState.Upgrade || state.otaInfo is OTAPageState.Upgrading) {
                        // It is remembered only while the badge branch is composed, so it is
                        // dropped once the OTA state leaves these two cases.
                        val textMeasurer = rememberTextMeasurer()
                        // The badge always shows the fixed text "1", not a count.
                        val badgeText = "1"
                        // The Spacer has no content of its own, so it gives a 16dp box aligned to
                        // the Box's top-right corner. Clip and background make it the red circle.
                        Spacer(
                            Modifier.align(Alignment.TopEnd)
                                .size(16.dp)
                                .clip(CircleShape)
                                .shadow(elevation = 4.dp, shape = CircleShape)
                                .background(circleColor)
                                .drawWithContent {
                                    // The content is drawn first so the text lands on top of the
                                    // circle.
                                    drawContent()
                                    // Draw the badge text centred in the circle
                                    val layoutResult = textMeasurer.measure(badgeText)
                                    // Centring example: a 16dp box at density 2 is 32px; a
                                    // 10px-wide text gives x = (32 - 10) / 2 = 11.
                                    drawText(
                                        layoutResult,
                                        topLeft = Offset(
                                            (size.width - layoutResult.size.width) / 2f,
                                            (size.height - layoutResult.size.height) / 2f
                                        )
                                    )
                                }
                        )
                    }
                }
            },
            showDivider = false,
        )
        // weight(1f) gives this column all the height left over, which pushes OnOff to the bottom
        // of the screen.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            TopPart(state.tips, onErrorAction)
            // onPreChanged is passed through unchanged to CenterPart together with the temperature
            // callback.
            CenterPart(state, onTemperatureAction, onPreChanged)
            BottomPart(state, onBottomAction)
        }

        // The switch sits outside the weighted column. It reads uiStatus and reports the requested
        // power state as a Boolean.
        OnOff(state.uiStatus, onPowerAction)
    }
}
