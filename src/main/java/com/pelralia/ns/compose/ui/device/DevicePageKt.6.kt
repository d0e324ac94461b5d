package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelralia.ns.R
import com.pelralia.ns.compose.ui.device.progress.D
import com.pelralia.ns.compose.ui.device.vo.CenterIndicatorData
import com.pelralia.ns.compose.ui.device.vo.DeviceIndicatorData
import com.pelralia.ns.compose.ui.device.vo.getEnabled
import kotlinx.collections.immutable.ImmutableList
import kotlin.math.roundToInt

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

@Composable
fun IndicatorItem(data: CenterIndicatorData) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The when is used as a value with no else branch, so every DeviceIndicatorData entry
        // needs its own branch here.
        val resId: Int = when (data.indicator) {
            DeviceIndicatorData.SiJiHenWen -> {
                val enabled = data.uiStatus.getEnabled()
                var resId = R.drawable.ic_splus_constant_temperature_dis_v2 // 恒温dis图标
                // The active icon needs both conditions. An open indicator whose status is not
                // enabled still shows the disabled icon.
                if (enabled && data.open) {
                    resId = R.drawable.ic_splus_constant_temperature_nor_v2 // 恒温图标
                }
                resId
            }

            DeviceIndicatorData.AnXinZhiShi -> {
                val enabled = data.uiStatus.getEnabled()
                var resId = R.drawable.ic_splus_peace_dis_2 // 安心dis图标
                if (enabled && data.open) {
                    resId = R.drawable.ic_splus_peace_dis // 安心图标
                }
                resId
            }

            DeviceIndicatorData.Flame -> {
                val enabled = data.uiStatus.getEnabled()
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
@Composable
fun Logger(tag: String, msg: String = "") {
    val tt = remember(tag, msg) {
        {
            D.i("recomposition <<< $tag >>> $msg")
        }
    }
    // SideEffect runs after every successful recomposition, so this logs each recomposition. The
    // remember only avoids building a new lambda while tag and msg stay the same.
    SideEffect(tt)
}

/**
 * Logs at once when called, even if the composition is later discarded.
 */
private fun LoggerI(tag: String, msg: String = "") {
    D.i("recomposition <<< $tag >>> $msg")
}
