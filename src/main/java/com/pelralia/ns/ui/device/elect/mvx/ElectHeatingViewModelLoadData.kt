package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.parseException
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.loadData(
    model: ElectHeatingViewModel,
    device: Device,
    source: StoveDevice,
    first: Boolean,
) {
    // Runs alongside the load below in the receiver scope; loadData returns without waiting for
    // it.
    launch {
        loadDataSource(model, source)
    }

    try {
        val dec = StoveDevice(device, mutableMapOf())
        // Start carries a device with an empty property map.
        model.sEffect.emit(ElectContract.Effect.Load.Start(dec))

        withContext(Dispatchers.IO) {
            loadDataOnIo(device, first)
        }

        model.sEffect.emit(ElectContract.Effect.Load.Success(""))
    } catch (e: Throwable) {
        e.printStackTrace()
        model.sEffect.emit(ElectContract.Effect.Load.Fail(e.parseException()))
    } finally {
        // Complete is emitted whether loading succeeded or failed
        model.sEffect.emit(ElectContract.Effect.Load.Complete)
    }
}
