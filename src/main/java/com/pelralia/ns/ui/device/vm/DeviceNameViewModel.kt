/*
 * Turns rename intents into rename use-case calls and shares their results. handleIntent puts mac,
 * name and product into a conflated channel, which runs the use case for one request at a time.
 * The ActionState values reach collectors of editNameByMacAndName.
 */
package com.pelralia.ns.ui.device.vm

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.usecase.device.EditDeviceNameParam
import com.pelralia.ns.data.usecase.device.EditDeviceNameUseCase
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn

class DeviceNameViewModel(): IntentViewModel<DeviceNameViewModel.Intent>() {

    companion object{
        private fun logger(msg: String){
            LogUtil.i(msg, "DeviceNameViewModel")
        }
    }

    sealed class Intent:IntentViewModel.IIntent{
        object Idle: Intent()
        data class EditNameWithProduct(
            val mac: String,
            val name: String,
            val product: Product<*>
        ): Intent()
    }

    /**
     * Conflated, so if a new rename arrives before the pending one is taken, only the newest
     * triple is kept.
     */
    private val macAndNameTriggerAdvance = Channel<Triple<String, String, Product<*>>>(Channel.CONFLATED)

    private val editDeviceNameUseCase = EditDeviceNameUseCase()

    /**
     * flatMapConcat lets each use-case flow finish before the next request starts. The product is
     * carried along but never passed on.
     */
    private val _editNameByMacAndName: SharedFlow<ActionState<Boolean>> = macAndNameTriggerAdvance.receiveAsFlow()
        .flatMapConcat {
            editDeviceNameUseCase(EditDeviceNameParam(it.first, it.second))
        }
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed())
    val editNameByMacAndName: Flow<ActionState<Boolean>> = _editNameByMacAndName

    private fun editDeviceName(mac: String, name: String, p: Product<*>){
        // On a conflated channel, trySend does not suspend.
        macAndNameTriggerAdvance.trySend(Triple(mac, name, p))
    }

    override suspend fun handleIntent(intent: Intent) {
        when(intent){
            is Intent.EditNameWithProduct -> {
                editDeviceName(intent.mac, intent.name, intent.product)
            }
            Intent.Idle -> {}
        }
    }
}
