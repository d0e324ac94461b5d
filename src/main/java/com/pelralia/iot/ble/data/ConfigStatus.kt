/*
 * Activation states Idle, Doing, Success and Fail, each holding the ConfigData being configured
 * and sharing Level code 179.
 */
package com.pelralia.iot.ble.data

import com.clj.fastble.data.BleDevice

/**
 * @FileName:
 *          com.pelralia.iot.ble.data.ConfigStatus.kt
 * Description:
 *  激活状态机
 *
 */
sealed class ConfigStatus(configData: ConfigData<out BleDevice>) : Status(),Level {
    /**
     * Cast drops the out projection; erasure makes it unchecked at runtime, so any ConfigData is
     * accepted.
     */
    val configData: ConfigData<BleDevice> = configData as ConfigData<BleDevice>

    override val code: Int
        get() = 179

    class Idle(data: ConfigData<out BleDevice>) : ConfigStatus(data)

    class Doing(data: ConfigData<out BleDevice>) : ConfigStatus(data)

    class Success(data: ConfigData<out BleDevice>) : ConfigStatus(data)

    class Fail(data:ConfigData<out BleDevice>,
               val error:Throwable
    ) : ConfigStatus(data){
        /**
         * Fail's text appends the error message and its cause to the ConfigData's own text.
         */
        override fun toString(): String =" $configData || error:${error.message} / ${error.cause}"
    }
}
