/*
 * Standalone Compose demos and previews that exercise layout, recomposition, list keys, gestures
 * and animation, each composable keeping its own state through remember. Parents hold the state
 * and pass values plus callbacks down, for example MainScreen owns the selected Type and
 * CoffeeSelector reports clicks back through onTypeChange. Several demos print from SideEffect or
 * gesture callbacks so the order of recompositions and input events can be followed in the log.
 * Item turns its index into a rotation angle through degree2Angel and draws a rotated stroked
 * rectangle over its content.
 */
package com.pelralia.ns.compose

import androidx.compose.animation.animateColor
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelralia.ns.R
import com.pelralia.ns.compose.component.firstBaselineToTop
import com.pelralia.ns.compose.component.xplBorder
import com.pelralia.ns.ui.device.splus.composeui.xplRandomColor
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * The device spec is 1920x1080 px at 480 dpi, a density of 3, so the preview canvas is 640x360 dp.
 */
@Preview(
    showSystemUi = true, showBackground = true, device = "spec:width=1920px,height=1080px,dpi=480",
    backgroundColor = 0xffffff
)
@Composable
fun PagePreview() {
    // The 16dp spacer is laid out first and the two weight(1f) pages split the rest, so each page
    // is (640 - 16) / 2 = 312dp wide. The left page gets a fixed 400dp height and the right page
    // fills the height, to compare a short screen with a long one.
    Row(Modifier.fillMaxSize()) {
        Page(
            modifier = Modifier
                .weight(1f)
                .height(400.dp),
            text = "短屏幕"
        )
        Spacer(modifier = Modifier.width(16.dp))
        Page(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            text = "长屏幕"
        )
    }
}

@Composable
private fun Page(modifier: Modifier, text: String) {
    // verticalScroll measures its content with unbounded height, so the fillMaxSize after it
    // cannot fill vertically and the column wraps its children: 100 + 100 + at least 400 = at
    // least 600dp. That is taller than either page, so both pages scroll.
    Column(
        modifier
            .verticalScroll(rememberScrollState())
            .fillMaxSize()
            .background(Color.Black)
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(100.dp)
                .background(randomColor())
        )
        Box(
            Modifier
                .fillMaxWidth()
                .height(100.dp)
                .background(randomColor())
        )
        // The box's height comes from the max intrinsic height of its content, with a floor of
        // 400dp from heightIn.
        Box(
            Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Max)
                .heightIn(min = 400.dp)
                .background(randomColor())
        ) {
            Text("天生我材必有用 - $text")
        }
    }
}

/**
 * Each channel is an independent nextFloat in [0, 1), and alpha stays opaque. Nothing is
 * remembered, so every recomposition of Page paints new colors.
 */
private fun randomColor() = Random.run { Color(nextFloat(), nextFloat(), nextFloat()) }

/**
 * 文本对齐
 */
@Preview
@Composable
fun TextAligns() {
    // Both texts get the same 50dp argument for firstBaselineToTop but different font sizes (22sp
    // and 44sp), so their placement can be compared inside the 100dp row.
    Row(
        Modifier
            .height(100.dp)
            .fillMaxWidth()
            .background(xplRandomColor())
    ) {
        Text(
            text = "aaaaaa",
            modifier = Modifier
                .background(xplRandomColor())
                .firstBaselineToTop(50.dp),
            fontSize = 22.sp
        )
        Text(
            text = "aaaaaa",
            modifier = Modifier
                .background(xplRandomColor())
                .firstBaselineToTop(50.dp),
            fontSize = 44.sp
        )
    }
}

/**
 * 列表动画，项目增删、复用、滚动场景测试
 */
@Preview
@Composable
fun ListAnimation() {
    // SideEffect runs after every successful composition of ListAnimation, so each log line marks
    // one recomposition of the list.
    SideEffect {
        println("xpl ---  List可重组")
    }
    // The count survives recomposition. nextInt(100) yields 0 to 99, and 0 gives an empty list.
    val count = remember { mutableIntStateOf(Random.nextInt(100)) }
    val stateHolder = StateHolder()
    // state.value is compared with each row index to choose the selected row, and clicks report
    // the index through stateHolder.changed.
    val state = stateHolder.selected.collectAsState()
    LazyColumn(Modifier.fillMaxSize()) {
        // Keys come from the index, so row 5 keeps the key "aaa5" whatever the count. When count
        // changes, only keys at the end of the list are added or removed, and existing rows keep
        // their remembered state.
        items(
            count = count.intValue,
            key = { "aaa$it" }
        ) {
            println("xpl ---  List items 可重组 $it $state")
            Item(
                value = it,
                selected = state.value == it
            ) {
                println("xpl ---  Item可重组 点击 $it $state")
                stateHolder.changed(it)
            }
        }
    }
    // Each click picks a new count from 0 to 99, which recomposes the LazyColumn with that many
    // rows.
    Button(onClick = {
        count.intValue = Random.nextInt(100)
    }) {
        Text(text = "增删项目")
    }
}

@Composable
fun Item(value: Int, selected: Boolean, onClick: () -> Unit) {
    // Logging the lambda's hashCode shows whether a new onClick instance arrives on each
    // recomposition.
    SideEffect {
        println("xpl --- Item ReComposition $value ${onClick.hashCode()}")
    }
    // target starts at 0 and the effect sets it to value after the first composition. On first
    // appearance the animation therefore runs from 0 up to value * 100, and it reruns whenever
    // value changes.
    val target = remember {
        mutableStateOf(0)
    }
    LaunchedEffect(value) {
        target.value = value
    }
    Box(
        Modifier
            .fillMaxWidth()
            .height(100.dp)
    ) {
        // For value 3 the state animates from 0 to 300 over 1000ms. degree2Angel(300) is about
        // 17188.7, and rotate takes degrees, so the rectangle ends about 268.7 degrees past a
        // whole number of turns.
        val state = animateIntAsState(targetValue = target.value * 100, tween(1_000))
        // No remember, so the stroke color changes on every recomposition of this Box content.
        val color = xplRandomColor()
        Spacer(
            Modifier
                .fillMaxSize()
                .padding(15.dp)
                .drawWithCache {
                    // The rectangle is drawn after the content, so it appears on top, rotated
                    // about the centre of the drawing area.
                    onDrawWithContent {
                        drawContent()// 这里必须要加上，否则看不到内容
                        rotate(
                            degree2Angel(state.value.toDouble()).toFloat(),
                            size.center
                        ) {
                            // At density 3, 1.dp.roundToPx() is 3 px, so the stroke is 9 px wide.
                            drawRect(
                                color,
                                style = Stroke(1.dp.roundToPx() * 3f) // dp.toPx() = density * this
                            )
                        }
                    }
                }
                .xplBorder(debug = selected)
                .clickable {
                    onClick()
                }
        )
    }
}

@Preview(backgroundColor = 0xffffff)
@Composable
fun MainScreenPreview() {
    MainScreen()
}

@Composable
fun MainScreen() {
    // The selected cup size lives here. CoffeeSelector only reads it and reports a new choice, and
    // writing type.value recomposes the selector with the new label.
    val type = remember {
        mutableStateOf(Type.BIG)
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CoffeeSelector(type = type.value) {
            type.value = it
        }
    }
}

@Composable
fun CoffeeSelector(type: Type, modifier: Modifier = Modifier, onTypeChange: (Type) -> Unit) {
    Column(
        modifier = modifier.padding(10.dp), horizontalAlignment =
            Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(100.dp)
                .background(xplRandomColor()), contentAlignment = Alignment.Center
        ) {
            // The label in the box follows the current type, not the button that was last drawn.
            Text(text = when (type) {
                Type.BIG -> "大杯"
                Type.MIDDLE -> "中杯"
                Type.SMALL -> "小杯"
            }, color = Color.White, fontSize = 16.sp)
        }
        Spacer(modifier = Modifier.height(16.dp))
        Column {
            MyButton(text = "大杯") {
                onTypeChange(Type.BIG)
            }
            MyButton(text = "中杯") {
                onTypeChange(Type.MIDDLE)
            }
            MyButton(text = "小杯") {
                onTypeChange(Type.SMALL)
            }
        }
    }
}

/**
 * containerColor is drawn again on each composition, so the button color can change whenever
 * MyButton recomposes.
 */
@Composable
fun MyButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(
            containerColor = xplRandomColor()
        )
    ) {
        // fillMaxWidth stretches the text node across the button, and wrapContentWidth then
        // centres the measured text inside that width.
        Text(
            text = text, modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally), color = Color.White, fontSize = 16.sp
        )
    }
}

@Preview
@Composable
fun DragGestureDemo() {
    // The offset lambda reads dragOffset during placement, so dragging moves the box by relayout
    // without recomposing this function.
    val dragOffset = remember { mutableStateOf(Offset.Zero) }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .size(100.dp)
                .offset {
                    // Pixel offsets are rounded, so 12.6 becomes 13 and -0.4 becomes 0.
                    IntOffset(
                        dragOffset.value.x.roundToInt(), dragOffset.value.y.roundToInt()
                    )
                }
                .background(Color.Green)
                .pointerInput(Unit) {
                    detectDragGestures(
                        onDragStart = {
                            println("xpl  --- onDragStart")
                        }, onDragEnd = {
                            println("xpl  --- onDragEnd")
                        }, onDragCancel = {
                            println("xpl  --- onDragCancel")
                        }, onDrag = { change, dragAmount ->
                            println("xpl  --- onDrag change:${change}, dragAmount: $dragAmount dragAmount.x:${dragAmount.x}")
                            dragOffset.value += dragAmount
                        })
                }
        )
    }
}

@Preview
@Composable
fun NestedBoxDemo() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // Each loop pass awaits two events. Both are checked for a lift of the first
                // pointer, and the second is also checked for a multi-finger move.
                awaitPointerEventScope {
                    // 等待手指按下、抬起的事件
                    while (true) {
                        // 如果发生了抬起事件，整个手势检测结束
                        awaitPointerEvent().changes.first().takeIf {
                            // Only the first pointer in the event is checked. pressed being false
                            // means that pointer has lifted, and returning leaves
                            // awaitPointerEventScope, which ends this detection loop.
                            it.pressed.not()
                        }?.let {
                            println("xpl --- 手指抬起...")
                            return@awaitPointerEventScope
                        }

                        // 最新的事件
                        val curPointerEvent = awaitPointerEvent()
                        if (curPointerEvent.changes.first().pressed.not()) {
                            println("xpl --- 手指抬起...")
                            return@awaitPointerEventScope
                        }

                        // 多指移动时输出缩放比例
                        if (curPointerEvent.type == PointerEventType.Move && curPointerEvent.changes.size > 1) {
                            // calculateZoom compares how far the pointers are from their centroid
                            // now with how far they were in the previous event. Fingers that go
                            // from 100px apart to 120px apart report 1.2.
                            println("xpl --- 缩放比例:${curPointerEvent.calculateZoom()}")
                            // The changes are marked as consumed so other pointer handlers can see
                            // this move was already used.
                            curPointerEvent.changes.forEach { it.consume() }
                        }
                    }
                }
            }, contentAlignment = Alignment.Center
    ) {

    }
}

@Composable
fun StableTest() {
    // str is remembered but is not a State. The assignment below happens during composition once
    // state becomes true, so the shown text changes only if WrapperText recomposes.
    val str = remember { MutableString("Hello") }
    var state by remember { mutableStateOf(false) }
    if (state) {
        str.data = "World"
    }
    Button(onClick = { state = true }) {
        WrapperText(str)
    }
}

@Composable
private fun WrapperText(data: MutableString) {
    Text(text = data.data.toString(), modifier = Modifier)
}

@Composable
fun AnimateAsStateDemo() {
    var blue by remember { mutableStateOf(true) }
    // The color switches at once when blue flips. Both buttons toggle the same flag.
    val color = if (blue) Color.Blue else Color.Red
    Column(modifier = Modifier.padding(16.dp)) {
        Text("AnimateAsStateDemo")
        Spacer(Modifier.height(16.dp))
        Button(onClick = { blue = !blue }) {
            Text("Change Color")
        }
        Spacer(Modifier.height(16.dp))
        Button(onClick = { blue = !blue }) {
            Text("Change Color")
        }
        Spacer(Modifier.height(16.dp))
        Box(
            Modifier
                .size(128.dp)
                .background(color)
        )
        Canvas(
            modifier = Modifier
                .height(200.dp)
                .width(100.dp)
                .xplBorder()
        ) {
            // The canvas is 100x200dp, so minDimension is 100dp and the radius is 25dp.
            drawCircle(color = Color.Red, radius = size.minDimension / 4)
        }
    }
}

@Composable
fun AnimateAsStateDemo2() {
    var blue by remember { mutableStateOf(true) }
    val targetColor = if (blue) Color.Blue else Color.Red
    // 动画结束后再次切换颜色
    val color by animateColorAsState(
        targetValue = targetColor,
        animationSpec = spring(stiffness = 10000f),
        finishedListener = { blue = !blue }
    )
    Column(modifier = Modifier.padding(16.dp)) {
        Text("AnimateAsStateDemo")
        Spacer(Modifier.height(16.dp))
        Button(onClick = { blue = !blue }) {
            Text("Change Color")
        }
        Spacer(Modifier.height(16.dp))
        Button(onClick = { blue = !blue }) {
            Text("Change Color")
        }
        Spacer(Modifier.height(16.dp))
        Box(
            Modifier
                .size(128.dp)
                .background(color)
        )
    }
}

@Composable
fun UpdateTransitionDemo() {
    var boxState by remember { mutableStateOf<BoxState>(BoxState.Small) }
    // Color and size are both driven by this one transition, so they animate together over the
    // same 500ms whenever boxState changes.
    val transition = updateTransition(targetState = boxState, label = "")
    Column(modifier = Modifier.padding(16.dp)) {
        Text("UpdateTransitionDemo")
        Spacer(Modifier.height(16.dp))
        val color by transition.animateColor(
            transitionSpec = { tween(500) },
            label = ""
        ) { state ->
            state.color
        }
        val boxSize by transition.animateDp(
            transitionSpec = { tween(500) },
            label = ""
        ) { state ->
            state.size
        }
        // not() on BoxState supplies the next target state. The transition reads its color and
        // size for that target.
        Button(onClick = { boxState = boxState.not() }) {
            Text("Change State")
        }
        Spacer(Modifier.height(16.dp))
        Box(
            Modifier
                .size(boxSize)
                .background(color)
        )
    }
}

@Composable
fun LongRunningSideEffectWrongExample() {
    // The count starts at 99, and each click adds one and passes the new text to DelayOutputText.
    var count by remember { mutableStateOf(99) }
    Column {
        Button(onClick = { count++ }) {
            Text("当前的值:$count")
        }
        DelayOutputText(count.toString())
        Image(
            painter = painterResource(R.drawable.ic_splus_energy_consumption_query_pic_bg),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .xplBorder()
        )
    }
}

@Composable
fun DelayOutputText(text: String) {
    // Because the key is Unit, the effect keeps the text from the first composition. If the count
    // is clicked to 101 within the first 3 seconds, the delayed line still shows 99 while the real
    // line shows 101.
    var delayOutputText by remember { mutableStateOf("") }
    // 只在首次进入时启动，3 秒后输出当时捕获的 text
    LaunchedEffect(Unit) {
        delay(3000)
        delayOutputText = text
    }
    Text("real 延迟输出的值：$text")
    Text("延迟输出的值：$delayOutputText")
}

/**
 * Multiplies the input by 180 / pi, so 300 gives about 17188.7 and 100 gives about 5729.6.
 */
fun degree2Angel(degree: Double): Double {
    return degree * 180 / Math.PI
}
