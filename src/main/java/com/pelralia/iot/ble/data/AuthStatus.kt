/*
 * Authorization states Idle, Doing, Success and Fail, each carrying the ConfigData concerned and
 * sharing Level code 178.
 */
package com.pelralia.iot.ble.data

import com.clj.fastble.data.BleDevice

sealed class AuthStatus(configData: ConfigData<out BleDevice>) : Status(),Level {
    /**
     * Unchecked cast only drops the out projection; erasure means nothing is checked at runtime.
     */
    val configData: ConfigData<BleDevice> = configData as ConfigData<BleDevice>

    override val code: Int
        get() = 178

    class Idle(configData: ConfigData<out BleDevice>) : AuthStatus(configData)

    class Doing(configData: ConfigData<out BleDevice>) : AuthStatus(configData)

    class Success(configData: ConfigData<out BleDevice>) : AuthStatus(configData)

    class Fail(configData: ConfigData<out BleDevice>,
               val error:Throwable
    ) : AuthStatus(configData){
        /**
         * Fail's text appends the error message and cause after the ConfigData.
         */
        override fun toString(): String =" $configData || error:${error.message} / ${error.cause}"


    }
}
