/*
 * Takes the wrapped initial stove data and does nothing with it.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.WrapperData

internal suspend inline fun ignoreInitData(data: WrapperData<StoveDevice?>?) {
    // ignore
}
