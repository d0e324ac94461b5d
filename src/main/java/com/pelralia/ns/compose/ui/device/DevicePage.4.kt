package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.pelralia.ns.R
import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.DeviceFeatureData
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOn
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOn
import com.pelralia.ns.compose.ui.device.vo.calculateTextColorCommon
import com.pelralia.ns.compose.ui.device.vo.getEnabled

// Square tile for one bottom action: an icon above a label. Clickable while the device is
// enabled; the energy query stays clickable in every state.
@Composable
private fun ActionItem(
    data: BottomActionData,
    onClick: () -> Unit
) {
    val round = 20.dp
    val roundCorner = RoundedCornerShape(round)
    // Taking the width first and then a 1:1 ratio makes each tile as tall as it is wide. Shadow
    // and fill share one shape, so their corners line up.
    val baseModifier = Modifier
        .fillMaxWidth()
        .aspectRatio(1f)
        .shadow(elevation = 4.dp, shape = roundCorner)
        .background(color = Color.White, shape = roundCorner)
    // The energy query can be tapped even when its icon is the disabled one and its label is
    // dimmed, so it must handle an offline or switched-off device.
    val clickEnable = data.uiStatus.enabled || data.deviceFeature == DeviceFeatureData.Select
    Column(
        modifier = baseModifier.clickable(enabled = clickEnable, onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val icon = when (data.deviceFeature) {
            // Loop keys on the exact status, not on enabled: only online-and-on shows the selected
            // or normal icon, and every other state gets the disabled one.
            DeviceFeatureData.XunHuan -> when (data.uiStatus) {
                OnLineSwitchOn -> if (data.open) R.drawable.mode_loop_sel else R.drawable.mode_loop_nor
                OnLineSwitchOff, OffLineSwitchOff, OffLineSwitchOn -> R.drawable.mode_loop_dis
            }

            DeviceFeatureData.SiJiHenWen -> if (data.uiStatus.enabled) {
                if (data.open) R.drawable.ic_splus_mode_constant_temperature_sel_v2 else R.drawable.ic_splus_mode_constant_temperature_nor_v2
            } else {
                R.drawable.ic_splus_mode_constant_temperature_dis_v2
            }
            DeviceFeatureData.YuYue -> if (data.uiStatus.enabled) {
                if (data.open) R.drawable.mode_appointment_sel else R.drawable.mode_appointment_nor
            } else {
                R.drawable.mode_appointment_dis
            }

            DeviceFeatureData.Select -> if (data.uiStatus.enabled) {
                if (data.open) R.drawable.ic_splus_mode_energy_consumption_query_nor else R.drawable.ic_splus_mode_energy_consumption_query_nor
            } else {
                R.drawable.ic_splus_mode_energy_consumption_query_dis
            }
        }
        // The accessibility label is the enum constant's name, not the displayed text.
        Image(painter = painterResource(id = icon), contentDescription = data.deviceFeature.name)
        Spacer(modifier = Modifier.height(6.dp))
        val text = when (data.deviceFeature) {
            DeviceFeatureData.XunHuan -> "循环"
            DeviceFeatureData.SiJiHenWen -> "四季恒温"
            DeviceFeatureData.YuYue -> "预约"
            DeviceFeatureData.Select -> "能耗查询"
        }
        val color = calculateTextColorCommon(data.uiStatus)
        // Appointment and energy query labels are bold; loop and constant temperature labels are
        // not.
        val isBold = when (data.deviceFeature) {
            DeviceFeatureData.XunHuan,
            DeviceFeatureData.SiJiHenWen -> false

            DeviceFeatureData.YuYue,
            DeviceFeatureData.Select -> true
        }
        // Offline dims to 0.75 whatever the switch says; online but off dims less, to 0.9.
        val alpha = when (data.uiStatus) {
            OffLineSwitchOff, OffLineSwitchOn -> 0.75f
            OnLineSwitchOff -> 0.9f
            OnLineSwitchOn -> 1f
        }
        TextWithIcon(
            text = text,
            color = color,
            bold = isBold,
            alpha = alpha
        )
    }
}
