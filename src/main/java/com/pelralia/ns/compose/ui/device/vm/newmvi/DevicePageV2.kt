/*
 * Draws one pill-shaped power button for a device and reports each tap as the switch state the
 * user wants next. The colours and icon come from which of the four device-status objects is
 * passed in. The label comes from the status's switch value, and a tap sends the inverse of that
 * value to the caller's onClick. Whether the button can be tapped is decided by
 * status.getEnabledWithSwitch().
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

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

/**
 * Holds no state of its own, so the label and colours only change once the caller recomposes it
 * with a new status after handling onClick.
 */
@Composable
private fun OnOff(
    status: DeviceStatus,
    onClick: (value: Boolean) -> Unit
) {
    // Full-width white strip with 8dp vertical padding that centres the fixed-size button inside
    // it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // Read once per composition and used only to pick the label below.
        val switch = status.switch.getValue()
        // Maps each status to its visuals. Both offline cases use a grey border and draw the icon
        // at half opacity.
        val onOnffVo = when (status) {
            //离线
            OffLineSwitchOff ->
                OnOffVo(
                    icon = R.drawable.power_shutdown,
                    textColor = app_textColor_999999,
                    backgroundBorderColor = app_textColor_bbbbbb,
                    backgroundColor = colorResource(R.color.white),
                    alpha = 0.5f
                )

            // Same as the offline-off branch, so when offline the colours don't show the switch
            // position and only the label does.
            OffLineSwitchOn ->
                OnOffVo(
                    icon = R.drawable.power_shutdown,
                    textColor = app_textColor_999999,
                    backgroundBorderColor = app_textColor_bbbbbb,
                    backgroundColor = colorResource(R.color.white),
                    alpha = 0.5f
                )
            //在线
            OnLineSwitchOff ->
                OnOffVo(
                    icon = R.drawable.power_on,
                    textColor = colorResource(R.color.color_red_app_80),
                    backgroundBorderColor = colorResource(R.color.color_red_app_80),
                    backgroundColor = colorResource(R.color.pink),
                    alpha = 1.0f
                )

            // Online and on uses the shut-down icon with dark text on white. The online-off case
            // just above is the only one drawn with the power-on icon in red on pink.
            OnLineSwitchOn ->
                OnOffVo(
                    icon = R.drawable.power_shutdown,
                    textColor = app_textColor_333333,
                    backgroundBorderColor = app_textColor_bbbbbb,
                    backgroundColor = colorResource(R.color.white),
                    alpha = 1.0f
                )

        }
        // The label names what a tap will do: switch true gives "关机" (shut down) and false gives
        // "开机" (power on), matching the inverted value the click sends.
        val text = if (switch) {
            "关机"
        } else {
            "开机"
        }
        // A 22dp radius is half the 44dp height, so both ends are fully rounded.
        val shape = RoundedCornerShape(22.dp)
        // Order matters here: clip comes before clickable so the press ripple stays inside the
        // pill, and the border is drawn over the background. A tap re-reads status.switch and
        // sends its inverse, so true sends false.
        Row(
            modifier = Modifier
                .width(200.dp)
                .height(44.dp)
                .clip(shape)
                .background(onOnffVo.backgroundColor, shape)
                .border(
                    width = 1.dp,
                    color = onOnffVo.backgroundBorderColor,
                    shape = shape
                )
                .clickable(
                    enabled = status.getEnabledWithSwitch(),
                    onClick = {
                        onClick.invoke(!status.switch.getValue())
                    }),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Alpha dims only the icon (0.5 when offline). The text looks dimmed because of its
            // grey textColor.
            Image(
                painter = painterResource(id = onOnffVo.icon),
                contentDescription = "onoff",
                alpha = onOnffVo.alpha
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = text,
                color = onOnffVo.textColor,
                fontSize = 18.sp,
                fontWeight = FontWeight(500),
                textAlign = TextAlign.Center
            )
        }
    }

}
