package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.pelralia.ns.R
import com.pelralia.ns.compose.theme.app_textColor_666666
import com.pelralia.ns.compose.theme.app_textColor_999999
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.DeviceStatus
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOn
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOn
import com.pelralia.ns.compose.ui.device.vo.calculateTextColorCommon
import com.pelralia.ns.compose.ui.device.vo.isOnline
import com.pelralia.ns.ui.device.DevicePanelProduct02Activity

@Composable
private fun CenterLabel(tmp: Float, state: DeviceStateVo) {
    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
        val (rssi, water, temperature, indicators) = createRefs()
        CenterPartRssi(
            Modifier
                .constrainAs(rssi) {
                    bottom.linkTo(water.top)
                    centerHorizontallyTo(parent)
                }
                // dimmed while the device is offline
                .alpha(
                    when (isOnline(state.uiStatus)) {
                        false -> 0.5f
                        true -> 1.0f
                    }
                ),
            state.rssi
        )
        CenterPartWater(
            Modifier.constrainAs(water) {
                bottom.linkTo(temperature.top)
                centerHorizontallyTo(parent)
            },
            state.water,
            state.uiStatus
        )
        CenterPartTemperatureAndUnit(
            Modifier.constrainAs(temperature) {
                // Temperature is the only element centred on the parent. Water and rssi stack
                // upward from its top, and indicators hang below its bottom.
                centerTo(parent)
            },
            tmp,
            calculateTextColorCommon(state.uiStatus)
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

@Composable
private fun CenterPartRssi(modifier: Modifier, rssi: Float) {
    // Keyed on rssi, so the icon is looked up again whenever the reading changes. toInt truncates
    // toward zero, so -67.8 is passed as -67.
    val icon by remember(rssi) {
        derivedStateOf { DevicePanelProduct02Activity.refreshRssi(rssi.toInt()) }
    }
    Image(
        painter = painterResource(id = icon),
        contentDescription = "wifi_rssi",
        modifier = modifier
    )
}

@Composable
private fun CenterPartWater(modifier: Modifier, waterF: Float, uiStatus: DeviceStatus) {
    Text(
        text = String.format(stringResource(id = R.string.device_current_quantity), waterF / 10.0f),
        modifier = modifier,
        color = when (uiStatus) {
            OffLineSwitchOff -> app_textColor_999999
            OffLineSwitchOn -> app_textColor_999999
            // Online with the switch off keeps the online grey at 90% alpha, so it reads slightly
            // dimmer than switched on.
            OnLineSwitchOff -> app_textColor_666666.copy(alpha = 0.9f)
            OnLineSwitchOn -> app_textColor_666666
        },
        fontSize = 13.sp
    )
}
