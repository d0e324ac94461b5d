@file:JvmName("DevicePageKt")

package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelralia.ns.R
import com.pelralia.ns.compose.ui.device.vo.TipsData

// Tips banner at the top of the device page; shown only when there is a tip.
@Composable
private fun TopPart(
    data: TipsData,
    onClick: (TipsData) -> Unit,
) {
    // This runs on every recomposition, not once per tip.
    Logger("TopPart", data.toString())

    // The fixed 60dp height is kept even with no tip. The 36dp banner sits at the top, leaving
    // 24dp below.
    Box(
        modifier = Modifier
            .height(60.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        if (data != TipsData.EMPTY) {
            val tips = data.text
            // The color is read here because colorResource is composable and cannot be called
            // inside the drawBehind lambda.
            val background = colorResource(R.color.pink)
            // clickable comes before padding, so taps on the horizontal padding also trigger
            // onClick.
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
                // weight(1f) resolves only because this lambda sits inside the Row's content,
                // where RowScope is the receiver. It lets the tip fill the remaining width, so a
                // long tip ellipsizes on one line and the trailing label and arrow stay visible.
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
