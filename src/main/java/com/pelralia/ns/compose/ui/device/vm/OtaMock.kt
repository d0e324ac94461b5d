package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.ui.device.splus.vo.UIState
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.runOtaMock(
    oldVersion: String,
    v: String,
    viewModel: DeviceComposeViewModel,
) {
    var interceptJob: Job? = null
    try {
        // Nothing is emitted when there is no current device or it has no name.
        DeviceComposeViewModel.deviceManager.wrapperDeviceFlow.value
            ?.let { currTarget ->
                currTarget.device?.let { deviceName ->
                    //模拟下发成功
                    StoveOtaViewModel.addLog("【热水器Compose】设备::$deviceName oldVersion=$oldVersion")
                    StoveOtaViewModel.addLog("【热水器Compose】to do version=$v")
                    // Progress starts at 0 so the UI enters processing before the ticker's first
                    // step.
                    viewModel.effectOTA(UIState.Processing(0), v)
                    launch {
                        doUpgrade(
                            interceptJob,
                            viewModel,
                            deviceName,
                            v,
                        )
                    }
                    StoveOtaViewModel.addLog("【热水器Compose】2.开启超时任务...")
                    var index = 0L
                    // This job owns the simulated progress and the final result, so the catch
                    // block can stop both with one cancel.
                    interceptJob = launch {
                        //模拟升级进度
                        launch {
                            // There are 100 steps of 100 ms, so progress reaches 100 after about
                            // 10 s, before the 12 s result below.
                            while (index < 100) {
                                delay(100)
                                index++
                                viewModel.effectOTA(UIState.Processing(index.toInt()), v)
                            }
                        }
                        delay(12000)
                        // Success comes before Idle so the UI shows the result and then resets.
                        viewModel.effectOTA(UIState.Success, v)
                        delay(100)
                        viewModel.effectOTA(UIState.Idle, v)
                        // Ends the view model's upgrade job once the 12 s run completes.
                        viewModel._upgradeJob?.cancel()
                        StoveOtaViewModel.addLog("【热水器Compose】StoveOtaViewModel::doUpgrade 升级超时")
                    }
                    StoveOtaViewModel.addLog("【热水器Compose】3.下发开始ota")
                    val isNewApi = true
                    val result = withContext(Dispatchers.IO) {
                        if (!isNewApi) {
                            error("compose ota version 暂不支持")
                        } else {
                            delay(1000)
                            true
                        }
                    }
                    StoveOtaViewModel.addLog("【热水器Compose】下发mqtt结果：$result")
                    if (!result) {
                        val fail = IllegalStateException("发送失败" + v)
                        viewModel.effectOTA(UIState.Fail(fail), v)
                        viewModel.effectOTA(UIState.Idle, v)
                    }
                } //device

            }
    } catch (e: Throwable) {
        e.printStackTrace()
        // The catch takes any Throwable, cancellation included. Cancelling here stops further
        // progress updates before Fail and Idle are emitted.
        interceptJob?.cancel()
        StoveOtaViewModel.addLog("【热水器Compose】StoveOtaViewModel::doUpgrade 升级error ${e.localizedMessage}")
        viewModel.effectOTA(UIState.Fail(IllegalStateException("升级错误" + e + " " + v)), v)
        viewModel.effectOTA(UIState.Idle, v)
    } finally {
        StoveOtaViewModel.addLog("【热水器Compose】finally" )
    }
}
