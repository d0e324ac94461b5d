/*
 * Draws an energy-consumption statistics screen in Jetpack Compose: a title bar, a week/month/year
 * cycle picker, a water/gas type picker, a circular gauge with the period total, and a bar chart
 * under a date-range heading. The page keeps the picked cycle and type in saved local state and
 * reports every pick through onSelected. The gauge, chart and heading are drawn only from the
 * MyChartDataV2 passed in, so they change only when the caller supplies new data. The chart
 * heading switches between the date range and a text written by the bar tap handler, through two
 * state holders that reset when the data's type or cycle changes. Helpers at the end format
 * timestamps and floats for labels.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.pelralia.ns.R
import com.pelralia.ns.compose.component.Loading
import com.pelralia.ns.compose.component.firstBaselineToTop
import com.pelralia.ns.compose.theme.app_red_90d
import com.pelralia.ns.compose.theme.app_textColor_333333
import com.pelralia.ns.compose.theme.app_textColor_999999
import com.pelralia.ns.compose.ui.ComposeTitle
import com.pelralia.ns.ui.device.splus.composeui.Defaults.RED
import com.pelralia.ns.ui.device.splus.composeui.Defaults.TIPS
import com.pelralia.ns.ui.device.splus.composeui.Defaults.Page_Background
import com.pelralia.ns.ui.device.splus.composeui.Defaults.Text_333
import com.pelralia.ns.ui.device.splus.composeui.Defaults.Text_Un_Selected
import com.pelralia.ns.ui.device.splus.composeui.Defaults.Text_fff
import com.pelralia.ns.ui.device.splus.vo.Cycle
import com.pelralia.ns.ui.device.splus.vo.MyChartDataV2
import com.pelralia.ns.ui.device.splus.vo.Type
import com.pelralia.ns.ui.device.splus.vo.subTitle
import java.text.SimpleDateFormat
import kotlin.math.roundToInt

/**
 * Screen entry point: the Loading component is emitted only while loading is true, and everything
 * else is stacked top to bottom in one full-size column inset by paddingValues.
 */
@Composable
fun ComposeStatisticalPage(
    paddingValues: PaddingValues,
    chatData: MyChartDataV2,
    loading: Boolean,
    onBack: () -> Unit,
    onRight: () -> Unit,
    onSelected: (cycle: Cycle, type: Type) -> Unit,
) {
    SideEffect {
        // SideEffect runs after every successful composition of this call, so each log line marks
        // one recomposition, tagged with the hash code of the data it drew.
        statisticalLog("<<< ComposeStatisticalPage ${chatData.hashCode()} >>>")
    }
    LoadingPart(loading)

    // rememberSaveable keeps both picks across activity recreation, because enum values are
    // Serializable and can go into the saved-state bundle. The WEEK and Water defaults apply only
    // on the first composition.
    var selectedCycle by rememberSaveable {
        mutableStateOf(Cycle.WEEK)
    }
    var selectedType by rememberSaveable {
        mutableStateOf(Type.Water)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .background(Page_Background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title reads "能耗查询" (energy consumption query), and both the back tap and the right
        // tap go straight to the caller's callbacks.
        ComposeTitle(
            title = "能耗查询",
            leftClick = onBack,
            rightClick = onRight,
            // No right icon is shown (the call had showRightIcon = false), so the slot stays empty.
            right = {}
        )
        // This composable lambda is invoked right after it is defined, so it acts as inline
        // content. The 100dp box pins the cycle picker to the start edge and the type picker to
        // the end edge, both vertically centered.
        val top: @Composable () -> Unit = {
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(100.dp),
                contentAlignment = Alignment.TopStart
            ) {
                TopLeftPart(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(16.dp),
                    cycle = selectedCycle,
                    onCycleSelected = {
                        selectedCycle = it
                        onSelected(selectedCycle, selectedType)
                    }
                )
                TopRightPart(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(16.dp),
                    type = selectedType
                ) {
                    // Same order as the cycle handler: store the new type, then report it with the
                    // current cycle.
                    selectedType = it
                    onSelected(selectedCycle, selectedType)
                }
            }
        }
        top()
        Spacer(
            modifier = Modifier
                .height(16.dp)
                .fillMaxWidth()
        )

        // The gauge reads chatData.total and chatData.type, not the local picks. Until the caller
        // passes matching data, the highlighted buttons and the shown figures can disagree.
        CenterPartV2(
            modifier = Modifier.align(CenterHorizontally),
            progress= chatData.total,
            unit = chatData.unit,
            desc = chatData.desc,
            type = chatData.type
        )
        Spacer(
            modifier = Modifier
                .height(16.dp)
        )

        // weight(1f) gives the chart all the height left after the title, the pickers, the gauge,
        // the spacers and the tips line.
        BottomChatPart(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            chatData= chatData,
            title = chatData.type.subTitle,
            barDesc = when(chatData.type){
                Type.Water-> "用水量"
                Type.GAS-> "用气量"
            }
        )
        // The tips text is capped at one line, so a longer TIPS string is cut off rather than
        // wrapped.
        Text(
            modifier = Modifier
                .align(CenterHorizontally)
                .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp),
            text = TIPS,
            color = app_textColor_999999,
            fontSize = 10.sp,
            maxLines = 1
        )
    }
}

/**
 * Shows the shared Loading component with a no-op lambda while loading is true, and emits nothing
 * otherwise.
 */
@Composable
private fun LoadingPart(loading:Boolean){
    if(loading){
        Loading(text = "Loading") {}
    }
}

/**
 * A stateless row of three cycle buttons. The highlight comes from cycle, and a tap only calls
 * onCycleSelected with that button's fixed cycle.
 */
@Composable
private fun TopLeftPart(
    modifier: Modifier = Modifier,
    cycle: Cycle,
    onCycleSelected: (Cycle)->Unit
) {
    // The selected cycle is shown with the "近一" prefix
    fun Cycle.textFormat(target:Cycle):String{
        // The receiver is the current selection and target is the button's own cycle. With WEEK
        // selected, the three buttons read "近一周", "月" and "年", so only the selected button gets
        // the prefix.
        return if(target ==this){
            "近一"
        }else{
            ""
        }
    }

    SideEffect {
    }
    Row(
        modifier = modifier
            .padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        CycleMenuText(
            text = "${cycle.textFormat(Cycle.WEEK)}周",
            selected = cycle==Cycle.WEEK
        ) {
            onCycleSelected(Cycle.WEEK)
        }
        CycleMenuText(
            text = "${cycle.textFormat(Cycle.MONTH)}月",
            selected = cycle== Cycle.MONTH,
            onClick = {
                onCycleSelected(Cycle.MONTH)
            }
        )
        CycleMenuText(
            text = "${cycle.textFormat(Cycle.YEAR)}年",
            selected = cycle== Cycle.YEAR,
            onClick = {
                onCycleSelected(Cycle.YEAR)
            }
        )
    }
}

/**
 * A white pill-shaped container with a 4dp shadow, clipped to 24dp corners, holding the two type
 * buttons. Selection state comes only from type.
 */
@Composable
private fun TopRightPart(
    modifier: Modifier = Modifier,
    type: Type,
    onTypeSelected:(Type)->Unit
) {
    SideEffect {

    }
    Row(
        modifier = modifier
            .shadow(4.dp, shape = RoundedCornerShape(24.dp), clip = true)
            .background(color = Color.White)
            .clip(RoundedCornerShape(24.dp))
            .padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        TypeMenuText(
            text = "水",
            selected = Type.Water==type,
            onClick = {
                onTypeSelected(Type.Water)
            }
        )
        TypeMenuText(
            text = "气",
            selected = Type.GAS==type,
            onClick = {
                onTypeSelected(Type.GAS)
            }
        )
    }
}

@Composable
private fun TypeMenuText(
    text:String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Order matters in this chain: the highlight shape and background come before clickable and
    // padding, so both the red fill and the touch area cover the 16dp by 12dp padding around the
    // text.
    Text(
        modifier = Modifier
            .wrapContentHeight()
            .wrapContentWidth()
            .let {
                if(selected){
                    it
                        .shadow(2.dp, shape = RoundedCornerShape(20.dp))
                        .clip(RoundedCornerShape(20.dp))
                        .background(RED)
                        .border(1.dp, RED, RoundedCornerShape(20.dp))
                }else{
                    // Unselected buttons are still clipped to the rounded shape, so the click
                    // indication stays inside the pill outline.
                    it.clip(RoundedCornerShape(20.dp))
                }
            }
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp)
        ,
        text = text,
        color = if (selected) Text_fff else Text_Un_Selected,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

/**
 * Same layout as TypeMenuText, with 16dp clip and border corners and a smaller 12dp by 6dp
 * padding. The shadow shape keeps 20dp corners.
 */
@Composable
private fun CycleMenuText(
    text:String,
    selected: Boolean,
    onClick: () -> Unit
) {
    Text(
        modifier = Modifier
            .wrapContentHeight()
            .wrapContentWidth()
            .let {
                if(selected){
                    it
                        .shadow(2.dp, shape = RoundedCornerShape(20.dp))
                        .clip(RoundedCornerShape(16.dp))
                        .background(RED)
                        .border(1.dp, RED, RoundedCornerShape(16.dp))
                }else{
                    it.clip(RoundedCornerShape(16.dp))
                }
            }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp)
        ,
        text = text,
        color = if (selected) Text_fff else Text_Un_Selected,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

/**
 * Lays the total over a background image: the formatted number, the unit beside it and the
 * description under it, placed by ConstraintLayout in the center of the box.
 */
@Composable
private fun CenterPart(
    modifier: Modifier = Modifier,
    progress: Float,
    unit:String,
    desc:String,
    type:Type
){
   SideEffect {
   }
   Box(
       modifier = modifier,
       contentAlignment = Alignment.TopStart
   ){
        Image(
            painter = painterResource(id = R.drawable.ic_splus_energy_consumption_query_pic_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth()
        )
       Spacer(
           modifier = Modifier
               .height(16.dp)
               .fillMaxWidth()
               .drawBehind{
               }
       )
       ConstraintLayout(
           modifier = Modifier.align(Alignment.Center),
       ){
           val (numRef, unitRef, descRef) = createRefs()
           val s: @Composable () -> Unit = {
               Text(
                   text = progress.float2Str(),
                   fontSize = 40.sp,
                   fontWeight = FontWeight.Bold
               )
           }
           Box(
               modifier = Modifier.constrainAs(numRef) {
                   top.linkTo(parent.top)
                   start.linkTo(parent.start)
                   // The number is bounded between the parent's start and the unit's start, and
                   // the unit starts at the number's end, so the two sit side by side. The unit's
                   // bottom is aligned with the number's bottom.
                   end.linkTo(unitRef.start)
               }
           ){
               s()
           }
           Text(
               modifier = Modifier
                   .firstBaselineToTop(40.dp)
                   .constrainAs(unitRef) {
                       start.linkTo(numRef.end)
                       bottom.linkTo(numRef.bottom)
                   },
               text = unit,
               fontSize = 24.sp,
               fontWeight = FontWeight(400),
           )
           Text(
               modifier = Modifier.constrainAs(descRef) {
                   // The description hangs below the number and is centered on the number alone,
                   // not on the number and unit together.
                   top.linkTo(numRef.bottom)
                   centerHorizontallyTo(numRef)
               },
               text = desc,
               fontSize = 14.sp,
               color = app_textColor_333333,
               fontWeight = FontWeight(500)
           )
       }
   }
}

/**
 * A 192dp square gauge: a thick arc with a gap at the bottom, a white shadowed disc on top of it,
 * and the value text in the middle.
 */
@Composable
private fun CenterPartV2(
    modifier: Modifier = Modifier,
    progress: Float,
    unit:String,
    desc:String,
    type:Type
){
    SideEffect {
    }
    Box(
        modifier = modifier
            .size(192.dp),
        contentAlignment = Alignment.TopStart
    ) {
        val arcWidth = 12.dp
        // Compose measures angles clockwise from 3 o'clock. The start is -225°, which is the same
        // as 135° (lower left), and a 270° sweep ends at 45° (lower right). This leaves a 90° gap
        // centered at the bottom.
        val startAngel = -(90f/2f + 180f)
        val sweepAngel = 180f+90f
        Canvas(
            modifier = Modifier.fillMaxSize()
        ){
            val diameter = size.minDimension
            val arcWidthPx = arcWidth.toPx()
            // All three gradient stops are the same color, so the arc is a single solid color. The
            // arc is drawn on the canvas bounds with a round-capped 12dp stroke.
            drawArc(
                brush = Brush.horizontalGradient(
                    listOf(
                        app_red_90d,
                        app_red_90d,
                        app_red_90d
                    )
                ),
                startAngle = startAngel,
                sweepAngle = sweepAngel,
                useCenter = false,
                style = Stroke(arcWidth.toPx(), cap = StrokeCap.Round)
            )
        }
        // With the box 192dp square, the arc's center line has a 96dp radius and its stroke spans
        // 90dp to 102dp. The disc is padded by 6dp to a 90dp radius, so its edge meets the
        // stroke's inner edge.
        Spacer(
            modifier = Modifier
                .fillMaxSize()
                .padding(arcWidth / 2f)
                .shadow(4.dp, CircleShape)
                .background(Color.White)
                .clip(CircleShape)
        )
        CenterPartV2Detail(
            progress,
            unit,
            desc,
            type
        )
    }
}

/**
 * A BoxScope extension so it can align itself inside the gauge box. It fills the box and draws the
 * value text and the unit.
 */
@Composable
private fun BoxScope.CenterPartV2Detail(
    progress: Float,
    unit:String,
    desc:String,
    type:Type
){
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .align(Alignment.Center),
    ){
        val (numRef, unitRef, spaceRef) = createRefs()
        val s: @Composable () -> Unit = {
            Text(
                text = progress.float2Str(),
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Box(
            modifier = Modifier
                .wrapContentSize()
                .constrainAs(numRef) {
                    // The number alone is centered in the box, and the unit is placed below it and
                    // centered on it. The pair as a whole therefore sits slightly below center.
                    centerTo(parent)
                },
        ){
            s()
        }
        Spacer(
            modifier = Modifier.constrainAs(spaceRef) {
                centerTo(parent)
            }
        )
        Text(
            modifier = Modifier.constrainAs(unitRef) {
                top.linkTo(numRef.bottom)
                centerHorizontallyTo(numRef)
            },
            text = unit,
            fontSize = 12.sp,
            fontWeight = FontWeight(400),
        )
    }
}

/**
 * The chart section: a heading above a bar chart. Two remembered state holders let a bar tap
 * replace the heading text.
 */
@Composable
fun BottomChatPart(
    modifier: Modifier = Modifier,
    chatData: MyChartDataV2,
    title: String,
    barDesc: String
) {
    SideEffect {
        statisticalLog("<<< BottomChatPart ${chatData.hashCode()} >>>")
    }

    val start = chatData.start
    val end = chatData.end
    val dataList = chatData.list
    val yAxisList = chatData.yAxisLabels

    // The heading is the start and end values joined by a full-width tilde, for example "A ～ B".
    val subTitle = "$start ～ $end"
    // chatTitle always holds the latest range string, so the unselected heading follows new data
    // on every composition.
    val chatTitle by rememberUpdatedState(newValue = subTitle)
    // Keyed on chatData.cycle, so a cycle change rebuilds the holder with the current range
    // string. With the same cycle, it keeps whatever text the tap handler last wrote.
    val chatTitleV2State = remember(chatData.cycle) {
        mutableStateOf(subTitle)
    }
    var chatTitleV2 by chatTitleV2State
    // Keyed on chatData.type, so switching between water and gas clears the tapped state and the
    // heading falls back to the range. A cycle change alone leaves this flag as it was.
    val selectedState = remember(chatData.type) {
        mutableStateOf(false)
    }
    var selected by selectedState
    // The two horizontal paddings add up, so the content is inset 32dp on each side.
    // wrapContentHeight after fillMaxSize lets the column take its content height and centers it
    // vertically in the weighted area.
    Column(
        modifier = modifier
            .padding(horizontal = 16.dp, vertical = 0.dp)
            .fillMaxSize()
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Both transitions are None, so the heading switches instantly. The content is keyed by
        // the target string, so only a change of text swaps it.
        AnimatedContent(
            modifier = Modifier.align(CenterHorizontally),
            targetState = if (selected) {
                chatTitleV2
            } else {
                chatTitle
            },
            transitionSpec = {

                EnterTransition.None togetherWith ExitTransition.None
            },
        ) {
            Text(
                modifier = Modifier
                    .align(CenterHorizontally)
                    .fillMaxWidth(),
                text = it,
                color = Text_333,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
        // Together these two spacers leave 40dp between the heading and the chart.
        Spacer(modifier = Modifier.height(16.dp))
        Spacer(modifier = Modifier.height(24.dp))
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The tap handler receives the MutableState objects, not their values, so it can write
            // the flag and the heading text that this composable reads.
            val bar: @Composable () -> Unit = {
                // Bar label, bar height and the tap handler (which sets the selection flag and the
                // "date desc value unit" title) are the BottomChatPart* objects in this package.
                BarChat(
                    chatData = chatData,
                    dataList = dataList,
                    yAxisList = yAxisList,
                    xAxisLabel = BottomChatPartBarLabel,
                    ratio = BottomChatPartBarRatio,
                    onClick = BottomChatPartTitleUpdater(barDesc, chatData, selectedState, chatTitleV2State)
                )
            }
            bar()
        }
    }
}

/**
 * Formats epoch milliseconds as month-day (pattern MM-dd) in the default time zone. Any exception,
 * such as a failing format call, yields an empty string.
 */
fun xAxisLabel(time: Long): String {
    return try {
        SDF_xAxis.format(time)
    }catch (e:Throwable){
        ""
    }
}

/**
 * Same as xAxisLabel but with a full year-month-day pattern, and an empty string on any exception.
 */
private fun time2Str(time: Long): String {
    return try {
        SDF.format(time)
    }catch (e:Throwable){
        ""
    }
}

/**
 * Both formatters are created lazily once and then shared. SimpleDateFormat keeps mutable state,
 * so each instance must be used from only one thread at a time.
 */
private val SDF by lazy { SimpleDateFormat("yyyy-MM-dd") }

private val SDF_xAxis by lazy { SimpleDateFormat("MM-dd") }

/**
 * Without forInt, the value is printed with two decimals in the default locale, for example 3.456f
 * becomes "3.46". With forInt, roundToInt rounds ties upward (2.5f gives "3"), and NaN makes it
 * throw.
 */
fun Float.float2Str(forInt:Boolean = false):String{
    return if(forInt){
        roundToInt().toString()
    }else{
        String.format("%.2f", this)
    }
}

/**
 * Same as float2Str but with three decimals: 3.4567f becomes "3.457". The forInt branch rounds the
 * same way and also throws on NaN.
 */
fun Float.float3Str(forInt:Boolean = false):String{
    return if(forInt){
        roundToInt().toString()
    }else{
        String.format("%.3f", this)
    }
}
