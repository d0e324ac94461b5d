/*
 * Callback for a BLE scan: a start signal, each ScanResult as it arrives, the full list at finish,
 * and errors.
 */
package com.pelralia.iot.ble.callback

import android.bluetooth.le.ScanResult

/**
 * Description:
 *   1. 未做过滤条件配置。
 *   2. 查询成功回调。
 *   3. 扫描错误回调。
 */
@Deprecated("未完成")
interface BleScanCallback {

    fun onStart()
    fun onScanning(result: ScanResult)
    fun onFinish(results: List<ScanResult>)
    fun onError(exception: Exception)
}
