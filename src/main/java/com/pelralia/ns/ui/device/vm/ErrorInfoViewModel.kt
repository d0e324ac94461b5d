/*
 * Loads error details on demand: a Detail intent sends the (errorCode, product) pair into a
 * conflated channel, each pair becomes one DeviceErrorDetailUseCase call, and the results are
 * shared to collectors of detail.
 */
package com.pelralia.ns.ui.device.vm

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.DeviceError
import com.pelralia.ns.data.usecase.device.DeviceErrorDetailParam
import com.pelralia.ns.data.usecase.device.DeviceErrorDetailUseCase
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn

/**
 * 故障详情
 * */
class ErrorInfoViewModel : IntentViewModel<ErrorInfoIntent>() {

    private val mDeviceErrorDetailUseCase = DeviceErrorDetailUseCase()

    //详情
    private val _detailTrigger = Channel<Pair<String, String>>(Channel.CONFLATED)
    private val _detail: Flow<ActionState<DeviceError>> = _detailTrigger
        .receiveAsFlow()
        .flatMapConcat { (errorCode, product) ->
            mDeviceErrorDetailUseCase(DeviceErrorDetailParam(errorCode, product))
        }
    /**
     * Shared without replay; the channel is read only while detail has a subscriber.
     */
    val detail: Flow<ActionState<DeviceError>> = _detail.shareIn(viewModelScope, SharingStarted.WhileSubscribed())

    private suspend fun detail(errorCode: String, product: String) {
        _detailTrigger.send(errorCode to product)
    }

    override suspend fun handleIntent(intent: ErrorInfoIntent) {
        when (intent) {
            is ErrorInfoIntent.Detail -> detail(intent.errorCode, intent.product)
        }
    }
}
