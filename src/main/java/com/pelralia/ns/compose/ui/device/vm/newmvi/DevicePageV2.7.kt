/*
 * Builds the center block of the device panel as a ConstraintLayout: a signal icon, a water-amount
 * line, the temperature with its unit and an indicator list. CenterLabel takes all of these from
 * one DeviceStateVo plus a separate temperature value, and passes each piece to a small private
 * composable. The status decides how the readouts look: when offline, the signal icon is drawn at
 * half opacity and the water line turns grey, while the temperature color comes from
 * calculateTextColorCommon.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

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
import com.pelralia.ns.compose.theme.App_textColor_666666
import com.pelralia.ns.compose.theme.App_textColor_999999
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.DeviceStatus
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOn
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOn
import com.pelralia.ns.compose.ui.device.vo.calculateTextColorCommon
import com.pelralia.ns.compose.ui.device.vo.isOnline
import com.pelralia.ns.ui.device.DevicePanelProduct02Activity

// Center of the device page: signal, water, temperature and indicator readouts.
@Composable
private fun CenterLabel(
    temperature: Float,
    deviceState: DeviceStateVo,
) = ConstraintLayout(
    modifier = Modifier.fillMaxSize()
) {
    // The temperature is the only element tied to the parent's center, and the others chain off
    // it: the signal icon sits above the water line, the water line above the temperature, and the
    // indicator list below it. Moving the temperature moves the whole column.
    val (rssiRef, waterRef, temperatureRef, indicatorListRef) = createRefs()
    val isOnline = deviceState.uiStatus.isOnline()
    // Only the signal icon gets this alpha; the other readouts show the offline state through
    // their colors instead.
    val offLineAlpha = if (isOnline) 1f else 0.5f
    CenterPartRssi(
        modifier = Modifier
            .constrainAs(rssiRef) {
                bottom.linkTo(waterRef.top)
                centerHorizontallyTo(parent)
            }
            .alpha(offLineAlpha),
        rssi = deviceState.rssi
    )
    CenterPartWater(
        modifier = Modifier.constrainAs(waterRef) {
            bottom.linkTo(temperatureRef.top)
            centerHorizontallyTo(parent)
        },
        water = deviceState.water,
        status = deviceState.uiStatus
    )
    CenterPartTemperatureAndUnit(
        modifier = Modifier.constrainAs(temperatureRef) {
            centerTo(parent)
        },
        temperature = temperature,
        color = deviceState.uiStatus.calculateTextColorCommon(),
    )
    CenterPartIndicatorList(
        modifier = Modifier.constrainAs(indicatorListRef) {
            top.linkTo(temperatureRef.bottom)
            centerHorizontallyTo(parent)
        },
        list = deviceState.indicatorList
    )
}

@Composable
private fun CenterPartRssi(modifier: Modifier, rssi: Float) {
    // Keyed on rssi, so the lookup runs again only when the reading changes. toInt truncates, so
    // -67.8 becomes -67, and the returned Int is used as a drawable resource id.
    val rssiValue: Int by
        remember(rssi) { derivedStateOf { DevicePanelProduct02Activity.refreshRssi(rssi.toInt()) } }
    Image(
        painter = painterResource(id = rssiValue),
        contentDescription = "wifi_rssi",
        modifier = modifier
    )
}

@Composable
private fun CenterPartWater(modifier: Modifier, water: Float, status: DeviceStatus) {
    // The raw value is in tenths, so 125 becomes 12.5 before it is placed into the localized
    // format string.
    val formatWater: String = String.format(
        stringResource(id = R.string.device_current_quantity),
        water / 10f
    )
    val fontSize = 13.sp
    // Used as an expression with no else branch, so every DeviceStatus value needs its own branch
    // here. Both offline states share one grey, and the online switched-off state is a slightly
    // faded online color.
    val color = when (status) {
        OffLineSwitchOff -> App_textColor_999999
        OffLineSwitchOn -> App_textColor_999999
        OnLineSwitchOff -> App_textColor_666666.copy(alpha = 0.9f)
        OnLineSwitchOn -> App_textColor_666666
    }
    Text(
        text = formatWater,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
    )
}
