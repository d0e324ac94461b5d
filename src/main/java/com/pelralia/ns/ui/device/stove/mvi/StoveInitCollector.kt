package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.WrapperData
import com.pelralia.ns.ui.device.stove.data.tslGetter
import kotlinx.coroutines.flow.FlowCollector

internal class StoveInitCollector(
    private val viewModel: StoveViewModel
) : FlowCollector<WrapperData<StoveDevice>> {

    /**
     * Null data changes nothing; each screen temperature is set only when its getter returns a
     * value, otherwise that flow keeps its previous value.
     */
    override suspend fun emit(value: WrapperData<StoveDevice>) {
        value.data?.let {
            viewModel.analysisDeviceState(it, "StoveViewModel::init")
        }
        // 左侧屏的温度初始化
        value.data?.tslGetter()?.tryGetCurrentHeatingTemperature()?.let { phase1Temp ->
            viewModel.mLeftTempFlow.value = phase1Temp
        }
        // 右侧屏的温度初始化
        value.data?.tslGetter()?.tryGetWaterOutTemperature()?.let { personalSettingTemp ->
            viewModel.mRightTempFlow.value = personalSettingTemp
        }
    }

}
