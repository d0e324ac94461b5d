package com.pelralia.ns.compose.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelralia.ns.R
import com.pelralia.ns.compose.ui.device.Logger

@Composable
@Preview
fun ComposeTitlePreview() {
    ComposeTitle(title = "Compose", right = {
        Logger("DevicePage")
    })
}

/**
 * 自定义软标题(仅适用于软标题样式)
 * @param title String
 * @param titleStyle TextStyle
 * @param leftClick Function0<Unit>
 * @param rightClick Function0<Unit>
 * @param right Composable
 * @param leftIcon Int
 * @param todo Boolean 是否自适应状态栏高度
 */
@Composable
fun ComposeTitle(
    title: String,
    titleStyle: TextStyle? = null,
    leftClick: () -> Unit = {},
    rightClick: () -> Unit = {},
    right: @Composable () -> Unit,
    @DrawableRes leftIcon: Int = R.drawable.icon_back_b,
    todo: Boolean = true
) {
    Logger("DevicePage")
    // 44 dp is the row height, the back icon's side length and the minimum width of the right
    // slot.
    val height = 44.dp
    val toDp = if (todo) {
        val density = LocalDensity.current
        // Reads the status bar's top inset in pixels and converts it to dp. For example, 72 px at
        // density 3.0 gives 24 dp, so the bar is 68 dp tall with 24 dp top padding.
        val top = with(WindowInsets.Companion) { statusBars }.getTop(density)
        with(density) { top.toDp() }
    } else {
        0.dp
    }
    Box(
        modifier = Modifier
            .height(height + toDp)
            .background(Color.White)
            .padding(top = toDp)
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // The click handler is applied before the 10 dp padding, so the whole 44 dp square
        // responds to taps while the icon is drawn at 24 dp. A null indication means no ripple is
        // shown.
        Image(
            painter = painterResource(id = leftIcon),
            contentDescription = "back",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(height)
                .clickable(
                    interactionSource = MutableInteractionSource(),
                    indication = null
                ) {
                    leftClick()
                }
                .padding(10.dp)
        )
        // The 18 sp size overrides the font size of whichever style is chosen.
        Text(
            text = title,
            style = titleStyle ?: LocalTextStyle.current,
            fontSize = 18.sp
        )
        // The click area is 44 dp tall and at least 44 dp wide, and is aligned to the end. The
        // wrap modifiers let smaller content keep its own size, centred within that area.
        Box(
            modifier = Modifier
                .clickable(
                    interactionSource = MutableInteractionSource(),
                    indication = null
                ) {
                    rightClick()
                }
                .height(height)
                .widthIn(min = height)
                .align(Alignment.CenterEnd)
                .wrapContentWidth(Alignment.CenterHorizontally)
                .wrapContentHeight(Alignment.CenterVertically),
            contentAlignment = Alignment.TopStart
        ) {
            right()
        }
    }
}
