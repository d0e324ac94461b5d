/*
 * Renders the device page's centre area. A large rounded temperature with a ℃ suffix sits beside a
 * horizontal row of status icons. For each CenterIndicatorData, the row picks one drawable from
 * its indicator type, whether uiStatus is enabled, and its open flag. The two logger helpers send
 * the same formatted recomposition message to D.i; they differ only in when that call runs.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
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
import kotlin.math.roundToInt
import kotlinx.collections.immutable.ImmutableList

// Composables that draw the centre temperature readout and the indicator row,
// plus small recomposition logging helpers.

@Composable
private fun CenterPartTemperatureAndUnit(
    modifier: Modifier,
    temp: Float,
    textColor: Color
) {

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // roundToInt rounds halves up, so 21.5 shows as 22 and 21.4 as 21. A NaN temperature makes
        // it throw.
        Text(
            text = "${temp.roundToInt()}", modifier = Modifier.wrapContentSize(),
            color = textColor, fontSize = 52.sp, fontWeight = FontWeight.Bold,
            fontStyle = FontStyle.Normal, textAlign = TextAlign.Center
        )
        // Keeps a fixed 6dp gap between the number and the unit glyph, whatever width the number
        // has.
        Spacer(Modifier.width(6.dp))
        Text(
            text = "℃", modifier = Modifier.wrapContentSize(),
            color = textColor, fontSize = 24.sp, fontWeight = FontWeight.Normal,
            fontStyle = FontStyle.Normal, textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun CenterPartIndicatorList(
    modifier: Modifier,
    list: ImmutableList<CenterIndicatorData>
) {

    LazyRow(modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // LazyRow keys must be unique, so the list may hold each indicator value at most once. The
        // key also keeps an item's state tied to its indicator when the list reorders.
        items(list, key = { it.indicator }) {
            IndicatorItem(it)
        }
    }
}

@Composable
fun IndicatorItem(data: CenterIndicatorData) {
    Box {
        when (data.indicator) {
            DeviceIndicatorData.SiJiHenWen -> {
                // The "nor" icon shows only when uiStatus is enabled and open is true. Enabled but
                // closed, or disabled with any open value, both fall back to the "dis" icon.
                val im = when (data.uiStatus.getEnabled()) {
                    true -> {
                        if (data.open) R.drawable.ic_splus_constant_temperature_nor_v2 else
                            R.drawable.ic_splus_constant_temperature_dis_v2
                    }

                    false -> {
                        R.drawable.ic_splus_constant_temperature_dis_v2
                    }
                }
                // A null content description leaves the icon unlabelled for accessibility
                // services.
                Image(painter = painterResource(im), null)
            }

            DeviceIndicatorData.AnXinZhiShi -> {
                val im = when (data.uiStatus.getEnabled()) {
                    true -> {
                        // An open item shows peace_dis and a closed one shows peace_dis_2. A
                        // disabled item shows peace_dis_2 in every case.
                        if (data.open) R.drawable.ic_splus_peace_dis else R.drawable.ic_splus_peace_dis_2
                    }

                    false -> {
                        R.drawable.ic_splus_peace_dis_2
                    }
                }
                Image(painter = painterResource(im), null)
            }
            DeviceIndicatorData.Flame -> {
                val im = when (data.uiStatus.getEnabled()) {
                    true -> {
                        if (data.open) R.drawable.heating_nor else R.drawable.heating_dis
                    }

                    false -> {
                        R.drawable.heating_dis
                    }
                }
                Image(painter = painterResource(im), null)
            }
        }
    }
}

@Composable
private fun Logger(tag: String, msg: String = "") {
    // SideEffect runs only after a composition is applied. The message therefore fires once per
    // successful recomposition of the caller, never for a discarded one.
    SideEffect {
        D.i("recomposition <<< $tag >>> $msg")
    }
}

/**
 * Unlike Logger, this is not composable and calls D.i at once, every time it is invoked.
 */
private fun LoggerI(tag: String, msg: String = "") {
    D.i("recomposition <<< $tag >>> $msg")
}
