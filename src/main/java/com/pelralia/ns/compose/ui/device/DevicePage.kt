/*
 * Builds a device control screen from one DeviceStateVo and sends user input back out through
 * callbacks. DevicePage stacks a title bar, a weighted middle column and a power button at the
 * bottom. The middle column holds a tips banner, a circular temperature dial and a grid of mode
 * actions. The four DeviceStatus cases (OnLine/OffLine crossed with SwitchOn/SwitchOff) pick the
 * colours, icons, alpha and click enabling all the way down the tree. The dial's
 * CircleProgressBarState is created once, refreshed from the state by a LaunchedEffect, and turns
 * progress offsets into temperatures by adding the device minimum. Logger and LoggerI pass
 * recomposition messages to D.i.
 */
@file:JvmName("DevicePageKt")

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
import com.pelralia.ns.compose.ui.device.vo.desc
import com.pelralia.ns.ui.device.splus.composeui.Defaults
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.pelralia.ns.compose.theme.app_textColor_333333
import com.pelralia.ns.compose.theme.app_textColor_999999
import com.pelralia.ns.compose.theme.app_textColor_bbbbbb
import com.pelralia.ns.compose.ui.device.vo.DeviceStatus
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOn
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOn
import com.pelralia.ns.compose.ui.device.vo.enabledWithSwitch
import com.pelralia.ns.compose.ui.device.vo.value
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import com.pelralia.ns.compose.component.xplBorder
import com.pelralia.ns.compose.ui.device.progress.CircleProgressBarDefaults
import com.pelralia.ns.compose.ui.device.progress.CircleProgressBarLayout
import com.pelralia.ns.compose.ui.device.progress.rememberCircleProgressBarState
import com.pelralia.ns.compose.ui.device.progress.ProgressStatus
import com.pelralia.ns.compose.ui.device.vo.progressValue
import com.pelralia.ns.compose.ui.device.vo.progress2Tmp
import androidx.compose.foundation.layout.aspectRatio
import com.pelralia.ns.compose.ui.device.vo.DeviceFeatureData
import com.pelralia.ns.compose.ui.device.vo.enabled
import androidx.compose.ui.draw.alpha
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.annotation.DrawableRes
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.wrapContentSize
import com.pelralia.ns.compose.ui.device.progress.CircleProgressBarState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import com.pelralia.ns.compose.theme.app_textColor_666666
import com.pelralia.ns.compose.ui.device.vo.isOnline
import com.pelralia.ns.ui.device.DevicePanelProduct02Activity
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.text.font.FontStyle
import com.pelralia.ns.compose.ui.device.progress.D
import com.pelralia.ns.compose.ui.device.vo.CenterIndicatorData
import com.pelralia.ns.compose.ui.device.vo.DeviceIndicatorData
import kotlinx.collections.immutable.ImmutableList
import kotlin.math.roundToInt
import androidx.compose.ui.tooling.preview.Preview

/**
 * Root screen composable: state flows down into TopPart, CenterPart, BottomPart and OnOff, and
 * each child reports back through the matching callback. debug defaults to true, so callers that
 * leave it out see the status desc prefixed to the title.
 */
@Composable
fun DevicePage(
    paddingValues: PaddingValues = PaddingValues(0.dp),
    onBack: () -> Unit,
    onRight: () -> Unit,
    state: DeviceStateVo,
    debug: Boolean = true,
    onBottomAction: (action: BottomActionData, vo: DeviceStateVo) -> Unit,
    onPowerAction: (isOn: Boolean) -> Unit,
    onTemperatureAction: (data: Float) -> Unit,
    onErrorAction: (data: TipsData) -> Unit,
    onPreChanged: suspend () -> Boolean
) {
    // Logger runs its SideEffect after every successful composition of DevicePage, so it fires
    // once per recomposition.
    Logger(tag = "DevicePage")
    // padding comes before background, so the page background fills only the area inside
    // paddingValues.
    val modifier = Modifier
        .fillMaxSize()
        .padding(paddingValues)
        .background(color = Defaults.Page_Background)

    // The colour is read here in composable scope so the badge modifier below can capture it.
    val redColor = colorResource(R.color.color_red_app_80)
    val status = state.uiStatus
    // With debug off, the tag is an empty string and the title starts directly with state.title.
    val descTag = if (debug) {
        status.desc
    } else {
        ""
    }
    // "..." is appended while mqttConnectStatus is false and disappears once it becomes true.
    val loadingTag = if (state.mqttConnectStatus) {
        ""
    } else {
        "..."
    }
    // The same status colour is used for the title text here and for labels elsewhere on the page.
    val color = status.calculateTextColorCommon()
    // Example: with debug off, a title of "Heater" and MQTT disconnected, this gives "Heater ...".
    // When connected it gives "Heater " with a trailing space.
    val title = descTag + state.title + " " + loadingTag
    val style = TextStyle(color = color)

    // Children go top to bottom: title, weighted middle column, OnOff. The weight keeps the power
    // button pinned to the bottom edge.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // leftClick and rightClick only forward to onBack and onRight. The right slot stacks the
        // more icon and an optional badge in one centred box.
        ComposeTitle(
            title = title,
            titleStyle = style,
            leftClick = { onBack() },
            rightClick = { onRight() },
            right = {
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
                        // The badge always shows the fixed text "1". It is not a count taken from
                        // otaInfo.
                        val text = "1"
                        // The measurer is remembered across recompositions and is a key for the
                        // draw lambda below.
                        val textMeasurer = rememberTextMeasurer()
                        // This is a 16dp red circle pinned to the box's top-end corner over the
                        // more icon. Clip and background give the circle, and shadow adds
                        // elevation with the same shape.
                        val tempModifier = Modifier
                            .align(Alignment.TopEnd)
                            .size(16.dp)
                            .clip(CircleShape)
                            .shadow(4.dp, CircleShape)
                            .background(redColor)
                        // The draw lambda is remembered against textMeasurer and text, so it is
                        // rebuilt only when one of them changes. The text is still measured on
                        // every draw pass.
                        val drawContent = remember<ContentDrawScope.() -> Unit>(textMeasurer, text) {
                            {
                                drawContent()
                                // The text is measured inside the draw scope, so a colour or style
                                // change here affects only this badge.
                                val result = textMeasurer.measure(text, TextStyle(color = Color.White))
                                // The text is centred in the circle. For example, a 42px circle
                                // and 20px-wide text give a left offset of (42 - 20) / 2 = 11px,
                                // and the top offset is worked out the same way.
                                drawText(
                                    result,
                                    topLeft = Offset(
                                        (size.width - result.size.width) / 2f,
                                        (size.height - result.size.height) / 2f
                                    )
                                )
                            }
                        }
                        // The Spacer has no content of its own. The modifier chain paints the red
                        // circle and drawWithContent adds the text on top.
                        Spacer(
                            modifier = tempModifier.drawWithContent(drawContent),
                        )
                    }
                }
            },
        )

        // weight(1f) gives this column all the height left between the title bar and the power
        // button.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The tips banner always reserves its height, even when there is no tip.
            TopPart(data = state.tips, onErrorAction)
            // onPreChanged is passed only to the dial, where it is installed on the progress
            // state.
            CenterPart(state, onTemperatureAction, onPreChanged)
            // The whole state is passed down so each action click can report the vo it was built
            // from.
            BottomPart(vo = state, onBottomAction)
        }

        // The power button reads only the status and reports the wanted on/off value.
        OnOff(status, onPowerAction)
    }
}

// Tips banner at the top of the device page; shown only when there is a tip.
@Composable
private fun TopPart(
    data: TipsData,
    onClick: (TipsData) -> Unit,
) {
    // data.toString() is built on every recomposition of TopPart for the message.
    Logger("TopPart", data.toString())

    // The fixed 60dp height is kept even for TipsData.EMPTY, so the dial below does not shift when
    // a tip appears or goes away.
    Box(
        modifier = Modifier
            .height(60.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The check uses equals against the EMPTY instance, so any other tip value, including one
        // with blank text, shows the banner.
        if (data != TipsData.EMPTY) {
            val tips = data.text
            val background = colorResource(R.color.pink)
            // The 36dp pink row sits at the top of the 60dp box. The whole row is clickable and
            // hands the full TipsData to onClick.
            Row(
                modifier = Modifier
                    .drawBehind { drawRect(background) }
                    .fillMaxWidth()
                    .height(36.dp)
                    .clickable { onClick(data) }
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.icon_warning),
                    contentDescription = "tips",
                )
                // The lambda is declared inside the Row content, so weight(1f) resolves against
                // RowScope. This lets the tip text take the free width and ellipsize while the
                // trailing label and arrow keep their size.
                val tipsText = @Composable {
                    Text(
                        text = tips,
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 4.dp),
                        color = colorResource(R.color.color_red_app_80),
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                tipsText()
                // This fixed label and the arrow after it are always shown next to the tip.
                Text(
                    text = "查看详情",
                    color = colorResource(R.color.text_999999),
                    fontSize = 14.sp,
                )
                Image(
                    painter = painterResource(R.drawable.icon_arrow),
                    contentDescription = "tips",
                )
            }
        }
    }
}

// The on/off toggle composable.
// It draws the switch button for a device, picks its colours and icon from the
// device's online and switch state, and reports taps through a callback.
@Composable
private fun OnOff(status: DeviceStatus, onClick: (Boolean) -> Unit) {
    // The current switch value is read once here. A tap sends its negation, so pressing while on
    // reports false.
    val onOffIsOn = status.getSwitch().value
    // The when covers all four DeviceStatus objects. Both offline cases get the same grey look at
    // half alpha.
    val vo = when (status) {
        OffLineSwitchOff -> OnOffVo(
            icon = R.drawable.power_shutdown,
            textColor = app_textColor_999999,
            backgroundColor = colorResource(R.color.white),
            backgroundBorderColor = app_textColor_bbbbbb,
            alpha = .5F,
        )

        OffLineSwitchOn -> OnOffVo(
            icon = R.drawable.power_shutdown,
            textColor = app_textColor_999999,
            backgroundColor = colorResource(R.color.white),
            backgroundBorderColor = app_textColor_bbbbbb,
            alpha = .5F,
        )

        // Only online-and-off uses the power_on icon with red text on a pink, red-bordered pill.
        OnLineSwitchOff -> OnOffVo(
            icon = R.drawable.power_on,
            textColor = colorResource(R.color.color_red_app_80),
            backgroundColor = colorResource(R.color.pink),
            backgroundBorderColor = colorResource(R.color.color_red_app_80),
            alpha = 1F,
        )

        OnLineSwitchOn -> OnOffVo(
            icon = R.drawable.power_shutdown,
            textColor = app_textColor_333333,
            backgroundColor = colorResource(R.color.white),
            backgroundBorderColor = app_textColor_bbbbbb,
            alpha = 1F,
        )
    }
    // The label follows the same switch value as the click, so it names the action the tap will
    // request.
    val text = if (status.getSwitch().value) "关机" else "开机"
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(vertical = 8.dp), contentAlignment = Alignment.Center
    ) {
        // This is a 200x44dp pill; a 22dp corner radius is half the height, giving fully round
        // ends. Clickability follows status.enabledWithSwitch, independent of which icon or colour
        // was chosen.
        Row(modifier = Modifier
            .width(200.dp)
            .height(44.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(vo.backgroundColor, RoundedCornerShape(22.dp))
            .border(1.dp, vo.backgroundBorderColor, RoundedCornerShape(22.dp))
            .clickable(status.enabledWithSwitch, onClick = { onClick(!onOffIsOn) }),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
            // alpha applies only to the icon; the label colour is set separately through
            // textColor.
            Image(
                painter = painterResource(vo.icon),
                contentDescription = "onoff",
                alpha = vo.alpha
            )
            Spacer(Modifier.width(4.dp))
            Text(
                text = text,
                color = vo.textColor,
                fontSize = 18.sp,
                fontWeight = FontWeight(500),
                textAlign = TextAlign.Center
            )
        }
    }
}

// Centre section of the circular temperature dial: builds the dial's progress
// state, keeps it in step with the device data, draws the progress bar with its
// centre label and places the plus and minus controls over it.
@Composable
private fun CenterPart(
    vo: DeviceStateVo,
    onTemperatureAction: (temp: Float) -> Unit,
    onPreChanged: suspend () -> Boolean,
) {
    // The dial spans max - min = 16 units, and a progress of 5 is sent as the device minimum plus 5.
    val min = 32
    // min is an Int and max a Float, so max - min below is the Float 16f passed as the dial range.
    val max = 48f
    // The device's own minimum is used for the progress-to-temperature conversion, not the
    // constant min above.
    val deviceMin = vo.progressData.min.toFloat()
    // Progress values are offsets from the minimum temperature.
    val progress2Temp = remember(onTemperatureAction, deviceMin) {
        { progress: Float ->
            onTemperatureAction(
                progress + deviceMin
            )
        }
    }
    // The circle state captures its callback once. Going through this updated state means a new
    // deviceMin or onTemperatureAction is still used after recomposition.
    val curProgress2Temp = rememberUpdatedState(newValue = progress2Temp)
    val progressValue = vo.progressData.progressValue.toFloat()
    // This passes the initial progress, a range of 16f and two lambdas that return empty strings.
    // The progress is only the starting value; later device values arrive through the
    // LaunchedEffect below.
    val circleState =
        rememberCircleProgressBarState(
            progressValue,
            max - min,
            { "" },
            { "" },
            onTemperatureAction = {
                curProgress2Temp.value(it)
            }
        )
    Logger("CenterPart", vo.toString())
    // This re-runs whenever progressData or uiStatus changes. onPreChanged is reinstalled only at
    // those times, not when just the callback changes.
    LaunchedEffect(vo.progressData, vo.uiStatus) {
        LoggerI(
            "CenterPart#LaunchedEffect",
            "${vo.progressData}/ ${vo.uiStatus}"
        )
        // A new device value overwrites whatever progress the dial currently shows, including a
        // value the user just dragged to.
        circleState.progress = vo.progressData.progressValue.toFloat()
        circleState.setStatus(vo.uiStatus)
        circleState.onPreChanged = {
            onPreChanged()
        }
    }
    // The outer box is ExtraBottom tall, more than the dial's ProgressHeight. The extra room at
    // the bottom holds PlusAndMinus. circleState.debug toggles the xplBorder outline.
    val sz: Modifier = Modifier
        .height(CircleProgressBarDefaults.ProgressHeightExtraBottom)
        .fillMaxWidth()
        .xplBorder(debug = circleState.debug)
    Box(modifier = sz, contentAlignment = Alignment.TopStart) {
        // The dial is pinned to the top centre. The thumb is ProgressBarWidth x 3, scaled by 1.1
        // with a 4dp shadow unless the status is End, where it is full size with a 2dp shadow.
        CircleProgressBarLayout(
            modifier =
            Modifier
                .height(CircleProgressBarDefaults.ProgressHeight)
                .fillMaxWidth()
                .align(alignment = Alignment.TopCenter),
            state = circleState,
            progressBarDrawer = {
                Spacer(
                    modifier =
                    Modifier
                        .size(
                            CircleProgressBarDefaults.ProgressBarWidth * 3 *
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
                            // The thumb draws only its own content; its look comes from the size,
                            // shadow and clip above.
                            drawContent()
                        }
                )
            },
            centerContent = {
                val temperature = progress2Tmp(circleState.progress, vo.progressData.min.toFloat())
                CenterLabel(temperature, vo)
            }
        )
        // The buttons get the current conversion lambda. For example, with progress 10 and a
        // device minimum of 35, plus sends 10 + 1 + 35 = 46.
        PlusAndMinus(
            circleState,
            vo.uiStatus,
            curProgress2Temp.value
        )
    }
}

// Square tile for one bottom action: an icon above a label. Clickable while the device is
// enabled; the energy query stays clickable in every state.
@Composable
private fun ActionItem(
    data: BottomActionData,
    onClick: () -> Unit
) {
    // The same 20dp shape is used for both the shadow and the white fill, so the two outlines
    // match.
    val round = 20.dp
    val roundCorner = RoundedCornerShape(round)
    val baseModifier = Modifier
        .fillMaxWidth()
        .aspectRatio(1f)
        .shadow(elevation = 4.dp, shape = roundCorner)
        .background(color = Color.White, shape = roundCorner)
    // For every feature except Select, clicking follows uiStatus.enabled.
    val clickEnable = data.uiStatus.enabled || data.deviceFeature == DeviceFeatureData.Select
    Column(
        modifier = baseModifier.clickable(enabled = clickEnable, onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // XunHuan picks its icon by exact status, so only OnLineSwitchOn can show sel or nor. The
        // other features use uiStatus.enabled.
        val icon = when (data.deviceFeature) {
            DeviceFeatureData.XunHuan -> when (data.uiStatus) {
                OnLineSwitchOn -> if (data.open) R.drawable.mode_loop_sel else R.drawable.mode_loop_nor
                OnLineSwitchOff, OffLineSwitchOff, OffLineSwitchOn -> R.drawable.mode_loop_dis
            }

            DeviceFeatureData.SiJiHenWen -> if (data.uiStatus.enabled) {
                if (data.open) R.drawable.ic_splus_mode_constant_temperature_sel_v2 else R.drawable.ic_splus_mode_constant_temperature_nor_v2
            } else {
                R.drawable.ic_splus_mode_constant_temperature_dis_v2
            }
            DeviceFeatureData.YuYue -> if (data.uiStatus.enabled) {
                if (data.open) R.drawable.mode_appointment_sel else R.drawable.mode_appointment_nor
            } else {
                R.drawable.mode_appointment_dis
            }

            // Both branches of open give the same nor icon, so open makes no visible difference
            // for Select.
            DeviceFeatureData.Select -> if (data.uiStatus.enabled) {
                if (data.open) R.drawable.ic_splus_mode_energy_consumption_query_nor else R.drawable.ic_splus_mode_energy_consumption_query_nor
            } else {
                R.drawable.ic_splus_mode_energy_consumption_query_dis
            }
        }
        // The enum constant's name is used as the accessibility description.
        Image(painter = painterResource(id = icon), contentDescription = data.deviceFeature.name)
        Spacer(modifier = Modifier.height(6.dp))
        val text = when (data.deviceFeature) {
            DeviceFeatureData.XunHuan -> "循环"
            DeviceFeatureData.SiJiHenWen -> "四季恒温"
            DeviceFeatureData.YuYue -> "预约"
            DeviceFeatureData.Select -> "能耗查询"
        }
        val color = data.uiStatus.calculateTextColorCommon()
        // Despite its name, this flag only decides whether TextWithIcon shows the trailing arrow;
        // the label's font weight never changes. Only YuYue and Select get the arrow.
        val isBold = when (data.deviceFeature) {
            DeviceFeatureData.XunHuan,
            DeviceFeatureData.SiJiHenWen -> false

            DeviceFeatureData.YuYue,
            DeviceFeatureData.Select -> true
        }
        // This alpha reaches only the arrow image, not the label text.
        val alpha = when (data.uiStatus) {
            OffLineSwitchOff, OffLineSwitchOn -> 0.75f
            OnLineSwitchOff -> 0.9f
            OnLineSwitchOn -> 1f
        }
        TextWithIcon(
            text = text,
            color = color,
            showRight = isBold,
            alpha = alpha
        )
    }
}

/**
 * Puts a 14sp label at the start and, when showRight is true, an arrow right after it that is
 * vertically aligned to the text and faded by alpha.
 */
@Composable
private fun TextWithIcon(text: String, color: Color, showRight: Boolean, alpha: Float) {
    ConstraintLayout {
        // iconRef is created even when showRight is false; it is then simply never constrained or
        // drawn.
        val (textRef, iconRef) = createRefs()
        Text(
            text = text,
            modifier = Modifier.constrainAs(textRef) {
                start.linkTo(parent.start)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
            color = color,
            fontSize = 14.sp
        )
        if (showRight) {
            // Arrow icon placed after the text, faded by the given alpha
            Image(
                painter = painterResource(id = R.drawable.icon_arrow),
                contentDescription = "right",
                modifier = Modifier
                    .constrainAs(iconRef) {
                        start.linkTo(textRef.end)
                        top.linkTo(textRef.top)
                        bottom.linkTo(textRef.bottom)
                    }
                    .alpha(alpha)
            )
        }
    }
}

/**
 * Shows a minus and a plus button, 62dp apart, at the bottom centre of the enclosing dial box.
 * Each reports the dial's progress one step down or up through onPlusOrMinusAction.
 */
@Composable
private fun BoxScope.PlusAndMinus(circleProgressBarState: CircleProgressBarState, uiStatus: DeviceStatus,
                                  onPlusOrMinusAction:(value:Float)->Unit){
    Row(
        modifier = Modifier
            .xplBorder(1.dp, circleProgressBarState.debug)
            .align(Alignment.BottomCenter),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon turns to the normal drawable only for OnLineSwitchOn. Whether the button
        // responds is decided separately by circleProgressBarState.enabled.
        val leftRes = when(uiStatus){
            OffLineSwitchOff,OffLineSwitchOn,OnLineSwitchOff -> {
                R.drawable.button_minus_dis
            }
            OnLineSwitchOn -> {
                R.drawable.button_minus_nor
            }
        }

        PlusOrMinus(leftRes,circleProgressBarState.enabled){
            // The value sent is a progress offset; the callback from CenterPart adds the device
            // minimum to it.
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
        PlusOrMinus(rightRes,circleProgressBarState.enabled){
            onPlusOrMinusAction(circleProgressBarState.progress+1)
        }
    }
}

/**
 * Clickable icon with no ripple. The click is ignored while enable is false.
 */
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

// Lays out the mode-setting title and a three-column grid of the device's bottom actions.
@Composable
private fun BottomPart(vo: DeviceStateVo, onAction: (BottomActionData, DeviceStateVo) -> Unit) {
    val actionList = vo.actionList
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With an empty actionList neither the heading nor the grid is composed; only the empty
        // column remains.
        if (actionList.isNotEmpty()) {
            Text(
                text = "模式设置",
                modifier = Modifier.padding(horizontal = 16.dp),
                color = vo.uiStatus.calculateTextColorCommon(),
                fontSize = 20.sp
            )
            // Three fixed columns. Each ActionItem is square through aspectRatio, so row height
            // follows the column width.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
            ) {
                // Keys must be unique in a lazy grid, so actionList must not hold two items with
                // the same hashCode.
                items(
                    actionList,
                    key = { it.hashCode() }
                ) {
                    // The lambda is kept while onAction, the item and vo are unchanged, and it
                    // reports the vo from this composition.
                    val onClick = remember(onAction, it, vo) {
                        { onAction(it, vo) }
                    }
                    ActionItem(
                        data = it,
                        onClick = onClick
                    )
                }
            }
        }
    }
}

/**
 * Places the signal icon, water text, temperature and indicator row in one constraint layout
 * centred on the dial.
 */
@Composable
private fun CenterLabel(tmp: Float, state: DeviceStateVo) {
    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
        // Only temperature is anchored to the parent. Water sits above temperature, rssi sits
        // above water, and indicators sit below temperature.
        val (rssi, water, temperature, indicators) = createRefs()
        CenterPartRssi(
            Modifier
                .constrainAs(rssi) {
                    bottom.linkTo(water.top)
                    centerHorizontallyTo(parent)
                }
                // dimmed while the device is offline
                .alpha(
                    when (state.uiStatus.isOnline()) {
                        false -> 0.5f
                        true -> 1.0f
                    }
                ),
            state.rssi.toFloat()
        )
        CenterPartWater(
            Modifier.constrainAs(water) {
                bottom.linkTo(temperature.top)
                centerHorizontallyTo(parent)
            },
            state.water.toFloat(),
            state.uiStatus
        )
        // The temperature arrives already converted by progress2Tmp from the dial's progress.
        CenterPartTemperatureAndUnit(
            Modifier.constrainAs(temperature) {
                centerTo(parent)
            },
            tmp,
            state.uiStatus.calculateTextColorCommon()
        )
        CenterPartIndicatorList(
            Modifier.constrainAs(indicators) {
                top.linkTo(temperature.bottom)
                centerHorizontallyTo(parent)
            },
            state.indicatorList
        )
    }
}

/**
 * Shows the drawable that DevicePanelProduct02Activity.refreshRssi returns for the signal value
 * converted to Int.
 */
@Composable
private fun CenterPartRssi(modifier: Modifier, rssi: Float) {
    // remember is keyed on rssi, so a new value builds a new derived state. The toInt() drops any
    // fraction before the lookup.
    val icon by remember(rssi) {
        derivedStateOf { DevicePanelProduct02Activity.refreshRssi(rssi.toInt()) }
    }
    Image(
        painter = painterResource(id = icon),
        contentDescription = "wifi_rssi",
        modifier = modifier
    )
}

/**
 * Formats water divided by 10 into the string resource. For example, a water value of 125 is shown
 * as 12.5.
 */
@Composable
private fun CenterPartWater(modifier: Modifier, waterF: Float, uiStatus: DeviceStatus) {
    Text(
        text = String.format(stringResource(id = R.string.device_current_quantity), waterF / 10.0f),
        modifier = modifier,
        color = when (uiStatus) {
            // Offline states are grey. Online-off uses the 666666 colour at 0.9 alpha, and
            // online-on uses it at full strength.
            OffLineSwitchOff -> app_textColor_999999
            OffLineSwitchOn -> app_textColor_999999
            OnLineSwitchOff -> app_textColor_666666.copy(alpha = 0.9f)
            OnLineSwitchOn -> app_textColor_666666
        },
        fontSize = 13.sp
    )
}

/**
 * Shows the temperature as a whole number in 52sp bold, followed by a 24sp unit sign in the same
 * colour.
 */
@Composable
private fun CenterPartTemperatureAndUnit(
    modifier: Modifier,
    temp: Float,
    textColor: Color
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // roundToInt rounds halves up, so 45.5 shows as 46 and 45.4 shows as 45.
        Text(
            text = "${temp.roundToInt()}",
            modifier = Modifier.wrapContentSize(),
            color = textColor,
            fontSize = 52.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = TextStyle.Default,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "℃",
            modifier = Modifier.wrapContentSize(),
            color = textColor,
            fontSize = 24.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            style = TextStyle.Default,
        )
    }
}
/**
 * Horizontal row of indicator icons, 4dp apart. The key is the indicator itself, so each
 * DeviceIndicatorData value may appear at most once in the list.
 */
@Composable
private fun CenterPartIndicatorList(
    modifier: Modifier,
    list: ImmutableList<CenterIndicatorData>
) {
    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        items(
            list,
            key = { it.indicator }
        ) { item ->
            IndicatorItem(item)
        }
    }
}

/**
 * Shows one indicator icon. For every indicator kind, the non-dis drawable is used only when the
 * status is enabled and the indicator is open; otherwise the dis drawable is used.
 */
@Composable
fun IndicatorItem(data: CenterIndicatorData) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        val resId: Int = when (data.indicator) {
            DeviceIndicatorData.SiJiHenWen -> {
                val enabled = data.uiStatus.enabled
                var resId = R.drawable.ic_splus_constant_temperature_dis_v2 // 恒温dis图标
                if (enabled && data.open) {
                    resId = R.drawable.ic_splus_constant_temperature_nor_v2 // 恒温图标
                }
                resId
            }

            DeviceIndicatorData.AnXinZhiShi -> {
                val enabled = data.uiStatus.enabled
                var resId = R.drawable.ic_splus_peace_dis_2 // 安心dis图标
                if (enabled && data.open) {
                    resId = R.drawable.ic_splus_peace_dis // 安心图标
                }
                resId
            }

            DeviceIndicatorData.Flame -> {
                val enabled = data.uiStatus.enabled
                var resId = R.drawable.heating_dis // 加热dis图标
                if (enabled && data.open) {
                    resId = R.drawable.heating_nor // 加热图标
                }
                resId
            }

        }
        Image(
            painter = painterResource(resId),
            contentDescription = null,
        )
    }
}
/**
 * Sends a recomposition message to D.i through SideEffect, so it fires after each successful
 * composition of the caller. The lambda is reused while tag and msg stay the same.
 */
@Composable
fun Logger(tag: String, msg: String = "") {
    val tt = remember(tag, msg) {
        {
            D.i("recomposition <<< $tag >>> $msg")
        }
    }
    SideEffect(tt)
}

/**
 * Non-composable form of Logger that calls D.i at once. It can be used inside LaunchedEffect,
 * where composables cannot be called.
 */
private fun LoggerI(tag: String, msg: String = "") {
    D.i("recomposition <<< $tag >>> $msg")
}

// Preview of DevicePage with an empty state and no-op callbacks.
@Preview(widthDp = 392, heightDp = 720, showBackground = true)
@Composable
fun DevicePagePreview() {
    // onPreChanged is the only callback that must return a Boolean, so the preview supplies false
    // instead of an empty lambda.
    DevicePage(
        onRight = {},
        onBack = {},
        state = DeviceStateVo.EMPTY,
        onBottomAction = { _, _ -> },
        onPowerAction = {},
        onTemperatureAction = {},
        onErrorAction = {},
        onPreChanged = { false }
    )
}
