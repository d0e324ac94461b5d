/*
 * Holds the full UI state of one device page as an immutable data class. Every field has a
 * default, so the no-argument constructor gives a starting state, and updates are made by copying
 * it with changed fields.
 */
package com.pelralia.ns.compose.ui.device.vo

import com.pelralia.ns.compose.component.emptyImmutableList
import kotlinx.collections.immutable.ImmutableList

data class DeviceStateVo(
    val mqttConnectStatus: Boolean = false, // mqtt连接状态
    @Deprecated("替换", ReplaceWith("deviceInfo.pk"))
    val pk: String = "", // 设备唯一PK
    @Deprecated("替换", ReplaceWith("deviceInfo.mac"))
    val mac: String = "", // 设备mac
    @Deprecated("替换", ReplaceWith("deviceInfo.nickName")) val nickName: String = "", // 设备昵称
    val deviceInfo: DeviceInfo = DeviceInfo(), // 设备详细信息
    val otaInfo: OTAPageState = OTAPageState.Latest(""), // OTA升级

    // 页面UI信息
    val uiStatus: DeviceStatus = OffLineSwitchOff, // 设备状态
    val title: String = "", // title
    val progressData: ProgressData = ProgressData(0), // 进度条
    val tips: TipsData = TipsData.EMPTY, // tips信息
    val actionList: ImmutableList<BottomActionData> = emptyImmutableList(), // 底部按钮组
    val indicatorList: ImmutableList<CenterIndicatorData> = emptyImmutableList(), // 中间图表
    val rssi: Int = 0, // 信号强度
    val water: Int = 0, // 设备用水量
    val onOff: Boolean = false, // 开关机
) {
    companion object {
        /**
         * A shared default instance built only from the defaults: status OffLineSwitchOff, OTA
         * state Latest, progress 0, rssi and water 0, and empty action and indicator lists.
         */
        val EMPTY = DeviceStateVo()
    }
}
