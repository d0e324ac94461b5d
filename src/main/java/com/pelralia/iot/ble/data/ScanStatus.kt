/*
 * Scan states as singletons; End covers both a normal finish and nothing found; code 177.
 */
package com.pelralia.iot.ble.data

sealed class ScanStatus : Status(),Level{

    override val code: Int
        get() = 177


    object Idle : ScanStatus()

    object Scanning : ScanStatus()


    /**
     * 正常结束 | 未发现
     */
    object End : ScanStatus()
}
