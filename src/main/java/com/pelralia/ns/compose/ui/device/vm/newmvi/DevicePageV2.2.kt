/*
 * Builds a Compose tips strip: a fixed-height box that holds a tinted, tappable row only for
 * non-empty TipsData, with the text squeezed between a fixed icon, link label and arrow.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelralia.ns.R
import com.pelralia.ns.compose.ui.device.vo.TipsData

/**
 * Top tips bar: a tinted header that shows the warning text and a "view details" link,
 * and calls onClick with the tips data when it is tapped. Nothing is shown for empty tips.
 */
@Composable
private fun TopPart(data: TipsData, onClick: (TipsData) -> Unit) {
    // Runs on every composition of TopPart, so data.toString() is built each time the bar
    // recomposes.
    Logger("TopPart", data.toString())
    // The Box stays 60.dp tall even when no tips are shown, so the space is kept; the 36.dp row
    // sits at its top-start, leaving 24.dp empty below.
    Box(modifier = Modifier.height(60.dp)) {
        if (data != TipsData.EMPTY) {
            val text = data.text
            val background = colorResource(id = R.color.pink)
            // Both lambdas are remembered with keys, so recomposition reuses them unless the
            // colour, callback or data changes; clickable comes before padding, so the whole 36.dp
            // strip, padding included, takes taps and the drawn background covers it too.
            Row(
                modifier = Modifier
                    .drawBehind(remember<DrawScope.() -> Unit>(background) { { drawRect(color = background) } })
                    .fillMaxWidth()
                    .height(36.dp)
                    .clickable(onClick = remember<() -> Unit>(onClick, data) { { onClick.invoke(data) } })
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.icon_warning),
                    contentDescription = "tips"
                )
                // Declared inside the Row's scope so weight resolves; Row measures the unweighted
                // icon, link and arrow first, and this text gets the remaining width, so a long
                // text is cut with an ellipsis on one line instead of pushing the link off.
                val tips: @Composable () -> Unit = {
                    Text(
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 4.dp),
                        text = text,
                        color = colorResource(id = R.color.color_red_app_80),
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                tips()
                Text(
                    text = "查看详情",
                    color = colorResource(id = R.color.text_999999),
                    fontSize = 14.sp
                )
                // Uses the same contentDescription as the warning icon.
                Image(
                    painter = painterResource(R.drawable.icon_arrow),
                    contentDescription = "tips"
                )
            }
        }
    }
}
