package com.pelralia.ns.compose.ui.device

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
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

@Composable
fun DevicePage(
    paddingValues: PaddingValues = PaddingValues(0.dp),
    onBack: () -> Unit,
    onRight: () -> Unit,
    state: DeviceStateVo,
    debug: Boolean = true,
    onBottomAction: (action: BottomActionData, vo: DeviceStateVo?) -> Unit,
    onPowerAction: (isOn: Boolean) -> Unit,
    onTemperatureAction: (data: Float) -> Unit,
    onErrorAction: (data: TipsData) -> Unit,
    onPreChanged: suspend () -> Boolean
) {
    Logger(tag = "DevicePage")
    val modifier = Modifier
        .fillMaxSize()
        .padding(paddingValues)
        .background(color = Defaults.page_Background)

    // The color is resolved here because the badge modifier below needs a plain Color value.
    val redColor = colorResource(R.color.color_red_app_80)
    val status = state.uiStatus
    // debug defaults to true, so the status description is prefixed unless a caller passes false.
    val descTag = if (debug) {
        getDesc(status)
    } else {
        ""
    }
    // The ellipsis marks an MQTT connection that is not yet up.
    val loadingTag = if (state.mqttConnectStatus) {
        ""
    } else {
        "..."
    }
    val color = calculateTextColorCommon(status = status)
    // With debug off and MQTT connected this is the title plus one trailing space, e.g. "Boiler ".
    // While disconnected it becomes "Boiler ...".
    val title = descTag + state.title + " " + loadingTag
    val style = TextStyle(color = color)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        ComposeTitle(
            title = title,
            style = style,
            onBack = { onBack() },
            onRight = { onRight() },
            {
                Box(
                    modifier = Modifier.fillMaxHeight(),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painterResource(R.drawable.icon_more),
                        contentDescription = "more"
                    )

                    // Badge shown while a firmware upgrade is available or running
                    if (state.otaInfo is OTAPageState.Upgrade || state.otaInfo is OTAPageState.Upgrading) {
                        val text = "1"
                        val textMeasurer = rememberTextMeasurer()
                        // A 16 dp circle is pinned to the top-end corner of the icon box,
                        // overlapping the "more" icon.
                        val tempModifier = Modifier
                            .align(Alignment.TopEnd)
                            .size(16.dp)
                            .clip(CircleShape)
                            .shadow(4.dp, CircleShape)
                            .background(redColor)
                        // The draw lambda is remembered per measurer and text, so recomposition
                        // does not build a new one. It draws the red circle first, then centers
                        // the label in pixels. For a 48 px badge and a 14×20 px label, topLeft is
                        // (17, 14).
                        val drawContent = remember<ContentDrawScope.() -> Unit>(textMeasurer, text) {
                            {
                                drawContent()
                                val result = textMeasurer.measure(text, TextStyle(color = Color.White))
                                drawText(
                                    result,
                                    topLeft = Offset(
                                        (size.width - result.size.width) / 2f,
                                        (size.height - result.size.height) / 2f
                                    )
                                )
                            }
                        }
                        Spacer(
                            modifier = tempModifier.drawWithContent(drawContent),
                        )
                    }
                }
            },
            showRight = false
        )

        // weight(1f) gives this column all height left after the title and OnOff. This keeps the
        // power control pinned to the bottom.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopPart(data = state.tips, onErrorAction)
            CenterPart(state, onTemperatureAction, onPreChanged)
            BottomPart(vo = state, onBottomAction)
        }

        // This must stay after the weighted column. Moving it earlier would let the middle content
        // push it down.
        OnOff(status, onPowerAction)
    }
}
