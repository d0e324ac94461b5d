package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.model.DeviceOperationException
import com.pelralia.ns.data.model.isElectC3
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass
import com.pelralia.ns.ui.device.stove.data.StoveDevice

fun StoveDevice.checkModeExt(): DeviceOperationException? {
    return checkMode(this)
}


// Returns an error when the current work mode does not allow changing settings, otherwise null.
fun checkMode(stoveDevice: StoveDevice): DeviceOperationException? {
    val provider = DeviceStore.current.provider
    val workMode = provider.tryGetWorkMode(stoveDevice)
    var errorStr: String? = null
    // M0 never blocks and M1 to M3 always block. M4 blocks only when isElectC3 holds for the
    // device. Any other result leaves errorStr null.
    when (ElectHeaterPropertyClass.WorkModeValue.from(workMode)) {
        ElectHeaterPropertyClass.WorkModeValue.M0_JiRe -> {
        }
        ElectHeaterPropertyClass.WorkModeValue.M1_YiJun -> errorStr = "抑菌模式已开启，暂不可设置"
        ElectHeaterPropertyClass.WorkModeValue.M2_JieNeng -> errorStr = "节能模式已开启，暂不可设置"
        ElectHeaterPropertyClass.WorkModeValue.M3_ZenRong -> errorStr = "增容模式已开启，暂不可设置"
        ElectHeaterPropertyClass.WorkModeValue.M4_SuRe -> if (isElectC3(stoveDevice.device)) {
            errorStr = "速热开启中，不可设置"
        }
    }
    // A returned exception always carries code -1, and null means the mode allows settings.
    return if (errorStr != null) {
        DeviceOperationException(-1, errorStr)
    } else {
        null
    }
}
