package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.DeviceOperationException
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.stove.data.OtaData
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

// Water-heater products are upgraded through doUpgradeReShuiQI instead.
internal suspend fun StoveOtaViewModel.collectUpgradeState(
    destVersion: Ref.ObjectRef<String>,
    timeoutJob: Ref.ObjectRef<Job?>,
    device: Device,
    version: String,
    todoState: OtaData
) {
    // Water-heater products and Product.EMPTY throw DeviceOperationException(-1) here, before
    // anything is collected.
    val flow = when (_product) {
        BaiduHeaterProduct -> {
            throw DeviceOperationException(-1, "见doUpgradeReShuiQI")
        }

        Product.EMPTY -> {
            throw DeviceOperationException(-1, "见doUpgradeReShuiQI")
        }

        ElectHeaterProduct -> {
            DeviceStore.current.otaFlow
        }

        SelfHeaterProduct -> {
            throw DeviceOperationException(-1, "见doUpgradeReShuiQI")
        }

        SelfStoveProduct -> {
            // Both stove products use the current stove device's flow. Electric and SPlus heaters
            // use DeviceStore.current.
            StoveViewModel.currentStoveDeviceX.otaFlow
        }

        SelfStoveTuoBangProduct -> {
            StoveViewModel.currentStoveDeviceX.otaFlow
        }

        SPlusHeaterProduct -> {
            DeviceStore.current.otaFlow
        }
    }
    // This call suspends while the flow runs, so every emitted callback is handled, not only the
    // first.
    flow.collect(UpgradeStateCollector(destVersion, timeoutJob, this, device, version, todoState))
}
