package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelralia.ns.R
import com.pelralia.ns.compose.theme.app_textColor_333333
import com.pelralia.ns.compose.theme.app_textColor_999999
import com.pelralia.ns.compose.theme.app_textColor_bbbbbb
import com.pelralia.ns.compose.ui.device.vo.DeviceStatus
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOn
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOn
import com.pelralia.ns.compose.ui.device.vo.getEnabledWithSwitch
import com.pelralia.ns.compose.ui.device.vo.getValue

// The on/off toggle composable.
// It draws the switch button for a device, picks its colours and icon from the
// device's online and switch state, and reports taps through a callback.
@Composable
private fun OnOff(status: DeviceStatus, onClick: (Boolean) -> Unit) {
    val onOffIsOn = status.switch.value
    // Both offline states use the same style, dimmed to alpha 0.5, so offline rendering ignores
    // the switch value. Only the online-off state uses the red-on-pink style.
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
    // The label depends only on the switch value, not on online state, so an offline device still
    // shows either label.
    val text = if (status.switch.value) "关机" else "开机"
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(vertical = 8.dp), contentAlignment = Alignment.Center
    ) {
        // The tap reports the opposite of the current switch value, so the callback receives the
        // requested state. Taps are ignored whenever getEnabledWithSwitch() returns false.
        Row(modifier = Modifier
            .width(200.dp)
            .height(44.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(vo.backgroundColor, RoundedCornerShape(22.dp))
            .border(1.dp, vo.backgroundBorderColor, RoundedCornerShape(22.dp))
            .clickable(status.getEnabledWithSwitch(), onClick = { onClick(!onOffIsOn) }),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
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

/**
 * 电压，功率，容量
 */
@Composable
private fun AirCondition(onlineStatusLive: Boolean, status: DeviceAirCondition) {
    // These values are computed before the online check, so update() is called even when nothing
    // is drawn.
    val voltage = convertRealVoltage(true, status.update())
    val electricPower = status.acPower.toString()
    val capacity = status.cumuElecEnergy.toString()
    // When offline, this composable emits nothing, not even an empty row.
    if (!onlineStatusLive) {
        return
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // A null voltage is shown as an empty cell rather than hiding the column, so all three
        // columns keep equal widths.
        ColumnTextCompose(Modifier.weight(1F), "电压(V)", voltage ?: "")
        ColumnTextCompose(Modifier.weight(1F), "功率(W)", electricPower)
        ColumnTextCompose(Modifier.weight(1F), "容量(度)", capacity, true)
    }
}
