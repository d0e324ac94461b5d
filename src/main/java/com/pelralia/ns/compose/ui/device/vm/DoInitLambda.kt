package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.compose.ui.device.vo.DeviceFeatureData
import com.pelralia.ns.compose.ui.device.vo.DeviceIndicatorData
import com.pelralia.ns.compose.ui.device.vo.DeviceInfo
import com.pelralia.ns.compose.ui.device.vo.OTAPageState
import com.pelralia.ns.compose.ui.device.vo.ProgressData
import com.pelralia.ns.compose.ui.device.vo.TipsData
import com.pelralia.ns.compose.ui.device.vo.getValue
import com.pelralia.ns.data.getAssetsHtmlForSPlusHeating
import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.devicemanager.SPlusProps
import com.pelralia.ns.data.module.devicemanager.WrapperDevice
import com.pelralia.ns.data.module.mqtt.tsl.splus.errorCode

import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableSet
import kotlinx.coroutines.flow.update

suspend fun doInit(device: WrapperDevice?, model: DeviceComposeViewModel) {
    // A null device leaves the state untouched.
    device ?: return
    val parser = SPlusProps
    val props = device.props
    val deviceState = device.device
    val isOnline = device.connectStatus
    DeviceComposeViewModel.i("[doInit] device:${deviceState}")
    DeviceComposeViewModel.i("[doInit] props :${props}")

    // All fields are built from one props snapshot and written in a single state update.
    model.stateInternal.update {
        val idValue = parser.toDeviceStatusCommon(props)
        val temperatureValue = with(parser) { props.tryGetTemperatureCommon() }

        // 错误码
        val errorInfoValue = with(parser) {
            tryGetErrorInfoForHeating(props)
        }

        // error code
        val errorCodeValue = errorInfoValue.errorCode()

        val product = deviceState.parseProduct().key
        // Only a positive error code produces a tip. Zero or below means no fault. For example,
        // code 12 gives the text "故障代码12" and the code "12".
        val tip = if (errorCodeValue <= 0) TipsData.EMPTY else TipsData(product, "故障代码$errorCodeValue", errorCodeValue.toString())
        DeviceComposeViewModel.i("[doInit]error:${errorInfoValue} errorCode:${errorCodeValue}")

        val tip4Sjhw = with(parser) { props.tryGetSiJiHengWen() }
        // The AnXinZhiShi indicator is visible exactly when there is no fault code.
        val tip4Axzs = errorCodeValue <= 0

        val tip4Flame = parser.run { props.tryGetHeatingStatus() }

        val tip4Xunhuan = parser.run { props.tryGetCycle() }

        val tip4Yuyue = parser.run { props.tryGetYuYueOn() }

        val baseValue4Device = DeviceInfo(
            product,
            deviceState.mac,
            deviceState.nickName,
            deviceState.productName,
            getAssetsHtmlForSPlusHeating(),
            deviceState.appType()
        )

        val ota = OTAPageState.Latest(deviceState.version)
        val pageTip: String = deviceState.getDisplayName()

        // 其他页面状态
        val progressDataValue = ProgressData(temperatureValue, 48, 32)
        // The when has no else branch, so every new feature needs a branch here. Select is always
        // marked selected.
        val bottomMenus = model.generateActionDefault().map { action ->
            action.copy(
                deviceStatus = idValue,
                selected = when (action.deviceFeature) {
                    DeviceFeatureData.XunHuan -> tip4Xunhuan
                    DeviceFeatureData.SiJiHenWen -> tip4Sjhw
                    DeviceFeatureData.YuYue -> tip4Yuyue
                    DeviceFeatureData.Select -> true
                }
            )
        }.toImmutableSet().toImmutableList()

        // SJHW AXZS FLAME
        val midMenus = model.generateIndicatorDefault().map {
            it.copy(
                deviceStatus = idValue,
                visibility = when (it.indicator) {
                    DeviceIndicatorData.SiJiHenWen -> tip4Sjhw
                    DeviceIndicatorData.AnXinZhiShi -> tip4Axzs
                    DeviceIndicatorData.Flame -> tip4Flame
                }
            )
        }.toImmutableSet().toImmutableList()

        // The copy arguments are positional, so their order must follow the state's constructor
        // parameter order.
        it.copy(
            isOnline,
            product,
            device.device.mac,
            device.device.nickName,
            baseValue4Device,
            ota,
            idValue,
            pageTip,
            progressDataValue,
            tip,
            bottomMenus,
            midMenus,
            0,
            0,
            idValue.switch.getValue()
        )
    }
}
