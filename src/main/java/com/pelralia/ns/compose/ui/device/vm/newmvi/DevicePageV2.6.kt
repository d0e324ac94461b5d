/*
 * Draws one square, shadowed white card for a device feature in a bottom action area. It chooses
 * an icon from the feature, the online/switch status and the open flag, and puts a label under the
 * icon. It then passes the label, a text colour, a confirm flag and an opacity value to
 * TextWithIcon. Whether the card can be clicked comes from getEnabled, except for Select.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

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

/** 功能 Item */
@Composable
private fun ActionItem(data: BottomActionData, onClick: () -> Unit) {
    // The shadow and the background share one shape, so the shadow follows the same rounded
    // outline as the white fill.
    val shape = RoundedCornerShape(20.dp)
    // The energy query stays clickable even when the device is not enabled
    val enabled = getEnabled(uiStatus = data.uiStatus) || data.deviceFeature == DeviceFeatureData.Select

    // Because aspectRatio(1f) comes after fillMaxWidth, the height matches the full width and the
    // card is square.
    val modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(1f)
        .shadow(elevation = 4.dp, shape = shape)
        .background(color = Color.White, shape = shape)
        .clickable(enabled = enabled, onClick = onClick)

    Column(modifier = modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // XunHuan matches the exact status: only OnLineSwitchOn gives the sel or nor icon, and the
        // other three states give the dis icon. The other features branch on getEnabled instead.
        // For example, XunHuan with OnLineSwitchOn and open = true gives mode_loop_sel.
        val id = when (data.deviceFeature) {
            DeviceFeatureData.XunHuan -> when (data.uiStatus) {
                OnLineSwitchOn -> if (data.open) R.drawable.mode_loop_sel else R.drawable.mode_loop_nor
                OffLineSwitchOn,
                OffLineSwitchOff,
                OnLineSwitchOff -> R.drawable.mode_loop_dis
            }
            DeviceFeatureData.SiJiHenWen -> when (getEnabled(uiStatus = data.uiStatus)) {
                true -> if (data.open) R.drawable.ic_splus_mode_constant_temperature_sel_v2 else R.drawable.ic_splus_mode_constant_temperature_nor_v2
                false -> R.drawable.ic_splus_mode_constant_temperature_dis_v2
            }
            DeviceFeatureData.YuYue -> when (getEnabled(uiStatus = data.uiStatus)) {
                true -> if (data.open) R.drawable.mode_appointment_sel else R.drawable.mode_appointment_nor
                false -> R.drawable.mode_appointment_dis
            }
            // Both enabled branches return the same drawable, so open does not change this icon.
            // When getEnabled is false the dis icon is shown, even though the card stays
            // clickable.
            DeviceFeatureData.Select -> when (getEnabled(uiStatus = data.uiStatus)) {
                true -> if (data.open) R.drawable.ic_splus_mode_energy_consumption_query_nor else R.drawable.ic_splus_mode_energy_consumption_query_nor
                false -> R.drawable.ic_splus_mode_energy_consumption_query_dis
            }
        }

        // The enum constant name, such as "YuYue", is used as the accessibility description.
        Image(
            painter = painterResource(id = id),
            contentDescription = data.deviceFeature.name
        )

        Spacer(modifier = Modifier.height(6.dp))

        // None of these whens has an else branch, so a new DeviceFeatureData constant must be
        // handled here and in the icon and confirm choices before the code compiles.
        val feature = when (data.deviceFeature) {
            DeviceFeatureData.XunHuan -> "循环"
            DeviceFeatureData.SiJiHenWen -> "四季恒温"
            DeviceFeatureData.YuYue -> "预约"
            DeviceFeatureData.Select -> "能耗查询"
        }

        // The colour depends only on uiStatus, not on open.
        val color = calculateTextColorCommon(uiStatus = data.uiStatus)

        val singleModeIsConfirm = when (data.deviceFeature) {
            DeviceFeatureData.YuYue, DeviceFeatureData.Select -> true
            DeviceFeatureData.XunHuan,  DeviceFeatureData.SiJiHenWen -> false
        }
        // The opacity falls by status: 1.0 when online and on, 0.9 when online and off, 0.75 when
        // offline in either switch state. It is passed to the parameter named enabled.
        val alpha = when (data.uiStatus) {
            OffLineSwitchOn, OffLineSwitchOff -> 0.75f
            OnLineSwitchOff -> 0.9f
            OnLineSwitchOn -> 1.0f
        }
        TextWithIcon(
            feature = feature,
            color = color,
            singleModeIsConfirm = singleModeIsConfirm,
            enabled = alpha
        )
    }
}
