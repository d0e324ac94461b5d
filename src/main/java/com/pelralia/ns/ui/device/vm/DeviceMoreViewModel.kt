/*
 * Backs a device settings screen that deletes a device, switches the child lock and checks for
 * firmware updates. handleIntent sends each intent to a private handler. Delete requests go
 * through a conflated channel into a shared flow of use-case states. The two update checks follow
 * the same path in viewModelScope and share effect and state: they emit Start, query OTAManager on
 * the IO dispatcher, store the result in state, then emit Success, and emit Complete in a finally
 * block.
 */
package com.pelralia.ns.ui.device.vm

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.versionExt
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterPropertyClass
import com.pelralia.ns.data.repository.ota.OTAManager
import com.pelralia.ns.data.repository.ota.checkUpdateExt
import com.pelralia.ns.data.usecase.device.DeleteDeviceParam
import com.pelralia.ns.data.usecase.device.DeleteDeviceUseCase
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.versionExt
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceMoreViewModel : IntentViewModel<DeviceMoreViewModel.Intent>(){

    companion object {
        private fun logger(msg: String){ LogUtil.i(msg, "DeviceMoreViewModel") }
    }

    /**
     * Both update checks map the manager's answer to OtaData the same way; they differ only in
     * where the version comes from.
     */
    sealed class Intent: IntentViewModel.IIntent{
        object Idle: Intent()
        data class DeleteDevice(val device: Device): Intent()
        data class LoadDevice(val device: Device): Intent()
        data class SetChildLock(val childLock: Boolean): Intent()

        data class LoadOtaStove(val device: StoveDevice): Intent()
        data class LoadOta(val device: Device): Intent()
    }

    // 删除设备的SharedFlow处理
    private val deleteTrigger = Channel<Device>(Channel.CONFLATED)
    private val mDeleteDeviceUseCase = DeleteDeviceUseCase()
    /**
     * The channel is CONFLATED, so if a second delete arrives before the first is taken, only the
     * newest device is kept. flatMapConcat runs the use-case flows one at a time, in order.
     * shareIn with WhileSubscribed only collects while someone subscribes, and it has no replay,
     * so a late subscriber does not see earlier results.
     */
    val deleteFlow: Flow<ActionState<Boolean>> = deleteTrigger
        .receiveAsFlow()
        .flatMapConcat {
            mDeleteDeviceUseCase.invoke(
                DeleteDeviceParam(it.mac)
            )
        }
        .shareIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
        )

    private val otaManager: OTAManager by lazy { OTAManager() }
    /**
     * This flow has no replay or buffer, so emit suspends until every current subscriber has
     * received the event. An event emitted when no one is subscribed is lost.
     */
    private val sEffect = MutableSharedFlow<StoveOtaContract.Effect>()
    val effect: SharedFlow<StoveOtaContract.Effect> = sEffect.asSharedFlow()

    /**
     * Null before the first check finishes and again after a check fails. Otherwise it holds the
     * last OtaData result.
     */
    private val sState = MutableStateFlow<StoveOtaContract.State.UpgradeState?>(null)
    val state: StateFlow<StoveOtaContract.State.UpgradeState?> = sState.asStateFlow()

    override suspend fun handleIntent(intent: Intent) {
        when(intent){
            is Intent.Idle -> {}
            is Intent.DeleteDevice -> {
                deleteDevice(intent.device)
            }
            is Intent.LoadDevice -> {

            }
            is Intent.SetChildLock -> {
                setChildLock(intent.childLock)
            }
            is Intent.LoadOta -> {
                doCheckOtaForReShuiQi(intent.device)
            }
            is Intent.LoadOtaStove -> {
                doCheckOta(intent.device)
            }
        }
    }



    // 删除指定设备
    private fun deleteDevice(device: Device){
        // trySend does not suspend, because a conflated channel replaces any pending value instead
        // of waiting.
        deleteTrigger.trySend(device)
    }

    //  设置童锁
    private fun setChildLock( childLock: Boolean){
        val childLockProperty = BaiduHeaterPropertyClass.ChildLock
        // The property takes an integer: true is sent as 1 and false as 0.
        val value = if(childLock) 1 else 0
        CurrentDeviceManager.setProperty(IntProperty(childLockProperty.key, value))
    }

    private fun doCheckOta(stove: StoveDevice) {
        var version = ""
        viewModelScope.launch {
            try {
                StoveOtaViewModel.loggerCheck("doCheckOta...")
                val device = stove.device
                val mac = device.mac
                // A null version becomes "", and that empty string is passed to the check and
                // stored in the result.
                version = stove.versionExt ?: ""
                sEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Start)

                delay(200)
                val otaData = withContext(Dispatchers.IO) {
                    val otaInfo = otaManager.checkUpdateExt(device, version)
                    // Mapping: a null answer gives Latest, result true gives Upgrade with the info
                    // attached, and result false also gives Latest. So a missing answer and an
                    // up-to-date answer look the same downstream.
                    when {
                        // OTA数据空
                        otaInfo == null -> {
                            OtaData.Latest(version)
                        }
                        // 有新版本
                        otaInfo.result -> {
                            OtaData.Upgrade(version, otaInfo)
                        }
                        // 已是最新
                        else -> {
                            OtaData.Latest(version)
                        }
                    }
                }
                // state is set before Success is emitted, so a collector that reacts to Success
                // can read the new state.
                sState.value = StoveOtaContract.State.UpgradeState(otaData)
                sEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Success(otaData))

            } catch (e: Throwable) {
                e.printStackTrace()
                // The result is unknown: state goes back to null and no Success is emitted.
                sState.value = null
            } finally {
                // Runs after both success and failure, so the screen gets one Complete for each
                // Start.
                sEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Complete)
            }
        }
    }

    // 检查OTA，适合无炉具
    private fun doCheckOtaForReShuiQi(device: Device){
        viewModelScope.launch {
            // The version is used as it is here, without the empty-string fallback that doCheckOta
            // applies.
            var version = device.versionExt
            try{
                StoveOtaViewModel.loggerCheck("doCheckOta..." + version)
                // 从设配中取出Mac地址
                val deviceMac = device.mac
                sEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Start)
                delay(200)
                val otaData = withContext(Dispatchers.IO) {
                    val otaInfo = otaManager.checkUpdateExt(device, version)
                    when {
                        // OTA数据空
                        otaInfo == null -> {
                            OtaData.Latest(version)
                        }
                        // 有新版本
                        otaInfo.result -> {
                            OtaData.Upgrade(version, otaInfo)
                        }
                        // 已是最新
                        else -> {
                            OtaData.Latest(version)
                        }
                    }
                }
                // As in doCheckOta, state is updated before Success is emitted.
                sState.value = StoveOtaContract.State.UpgradeState(otaData)
                sEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Success(otaData))
            } catch (e: Throwable){
                e.printStackTrace()
                // As in doCheckOta, a failure sets sState back to null and emits no Success.
                sState.value = null
            } finally {
                sEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Complete)
            }
        }
    }

}
