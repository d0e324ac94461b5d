/*
 * Drives the device list: a DeviceList intent signals a conflated channel, and the shared flow
 * turns each signal into a new DeviceListUseCase call whose ActionState values reach deviceFlow
 * subscribers.
 */
package com.pelralia.ns.ui.device.vm

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.usecase.device.DeviceListParam
import com.pelralia.ns.data.usecase.device.DeviceListUseCase
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transformLatest

class DeviceViewModel : IntentViewModel<DeviceViewModel.Intent>() {

    sealed class Intent : IIntent {

        object DeviceList : Intent()
        object Idle : Intent()

    }

    /**
     * CONFLATED keeps at most one pending signal, so repeated requests made before collection
     * collapse into one load.
     */
    private val trigger = Channel<Unit>(Channel.CONFLATED) //设备列表触发器

    private val deviceListUseCase = DeviceListUseCase()

    //设备列表请求流
    private val _deviceListFlow: SharedFlow<ActionState<List<Device>>> = trigger
        .receiveAsFlow()
        .transformLatest { emitAll(deviceListUseCase(DeviceListParam())) }
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed())
    val deviceFlow = _deviceListFlow


    /**
     * 检测 新的产品
     */
    val checkProductViewModel = CheckProductViewModel(viewModelScope)

    private fun deviceList() {
        // trySend on a conflated channel does not suspend and replaces any unread signal.
        trigger.trySend(Unit)
    }

    override suspend fun handleIntent(intent: Intent) {
        when (intent) {
            Intent.DeviceList -> deviceList()
            Intent.Idle -> {
            }
        }
    }

}
