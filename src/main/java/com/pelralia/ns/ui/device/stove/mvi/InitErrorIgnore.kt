/*
 * Extension on a stove-data flow collector that receives a throwable and does nothing; nothing is
 * emitted or rethrown.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.WrapperData
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<WrapperData<StoveDevice?>>.ignoreInitError(err: Throwable?) {
    // ignore
}
