package com.pelralia.ns.compose.ui.device

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo

// Preview of DevicePage with an empty state and no-op callbacks.
@Preview(widthDp = 392, heightDp = 720, showBackground = true)
@Composable
fun DevicePagePreview() {
    // onStartSub is the only callback that must return a Boolean, so the preview supplies false
    // instead of an empty lambda.
    DevicePage(
        isConnectedDevice = {},
        onBack = {},
        deviceState = DeviceStateVo.EMPTY,
        onEdit = { _, _ -> },
        onSync = {},
        onConnect = {},
        onDisconnect = {},
        onStartSub = { false }
    )
}
