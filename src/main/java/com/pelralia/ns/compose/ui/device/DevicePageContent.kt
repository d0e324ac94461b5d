/*
 * Adapts DevicePage into a navigation destination. Every handler comes from the caller and is
 * passed straight through, so this class adds no logic beyond reading the state on each
 * composition.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry

import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.TipsData

class DevicePageContent(
    private val paddingValues: PaddingValues,
    private val onBack: () -> Unit,
    private val onRight: () -> Unit,
    private val onAction: (BottomActionData, DeviceStateVo) -> Unit,
    private val onPowerAction: (Boolean) -> Unit,
    private val onTemperatureAction: (Float) -> Unit,
    private val onErrorAction: (TipsData) -> Unit,
    private val onPreChanged: suspend () -> Boolean,
    private val state: State<DeviceStateVo>
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(p1: NavBackStackEntry) {
        // Arguments are positional, so their order must match DevicePage's parameter list, and the
        // literal false is a fixed value for one of its flags.
        DevicePage(
            paddingValues,
            onBack,
            onRight,
            state.value,
            false,
            onAction,
            onPowerAction,
            onTemperatureAction,
            onErrorAction,
            onPreChanged
        )
    }
}
