/*
 * Connection states Idle, Doing, GattOk, NotifyOk, Success and Fail, each holding the ConfigData
 * involved; all share Level code 177, the same code ScanStatus returns, so the code alone cannot
 * separate these families.
 */
package com.pelralia.iot.ble.data

import com.clj.fastble.data.BleDevice

/**
 * @FileName:
 *          com.pelralia.iot.ble.data.ConnectStatus.kt
 * Description:
 * 链接状态机
 * idle
 * doing
 * fail
 * success
 */
sealed class ConnectStatus(configData: ConfigData<out BleDevice>) : Status(),Level {
    /**
     * Cast drops the out projection and is unchecked at runtime because of erasure.
     */
    val configData: ConfigData<BleDevice> = configData as ConfigData<BleDevice>

    override val code: Int
        get() = 177


    class Idle(configData: ConfigData<out BleDevice>) : ConnectStatus(configData)

    class Doing(configData: ConfigData<out BleDevice>) : ConnectStatus(configData)

    /**
     * gatt 成功
     */
    class GattOk(configData: ConfigData<out BleDevice>) : ConnectStatus(configData)

    /**
     * Declared between GattOk and Success, but nothing in these classes enforces an order of
     * states.
     */
    class NotifyOk(configData: ConfigData<out BleDevice>) : ConnectStatus(configData)
    class Success(configData: ConfigData<out BleDevice>) : ConnectStatus(configData)

    class Fail(configData:ConfigData<out BleDevice>,
               val error:Throwable
    ) : ConnectStatus(configData){
        /**
         * Fail's text appends the error message and its cause to the ConfigData's text.
         */
        override fun toString(): String =" $configData || error:${error.message} / ${error.cause}"
    }
}
