/*
 * Binds a found device to the user's account over HTTP and reports progress and the result as
 * ActionStates, within a 60-second timeout. A child coroutine shows simulated progress up to 80
 * while the main loop calls add. Failed or throwing attempts are retried after 3-second pauses
 * until MAX attempts are used up. The shared start flag stops both loops, and exit clears it too.
 */
package com.pelralia.ns.data.usecase.product

import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.toFail
import com.pelralia.ns.data.module.http.datasource.AddResult
import com.pelralia.ns.data.module.http.datasource.DeviceDataSourceX
import com.pelralia.ns.data.usecase.core.info
import com.pelralia.ns.data.usecase.core.safeSend
import com.pelralia.ns.data.usecase.core.TimeoutActionStateUseCase
import com.pelralia.ns.ui.product.vm.BleViewModel
import com.pelralia.ns.ui.product.vm.ConfigInfoHolder
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

class AddDeviceUseCase(coroutineScope: CoroutineScope) :
    TimeoutActionStateUseCase<AddDeviceParam, Boolean>(coroutineScope, timeout = 60_000L) {

    @Volatile
    private var start: AtomicBoolean = AtomicBoolean(false)

    override suspend fun ProducerScope<ActionState<Boolean>>.executeTimeout(
        parameters: AddDeviceParam
    ): Boolean {
        val scope = this
        start.set(true)
        info("device:${parameters.deviceFound}")
        var progress = 0L

        // After 6 s, progress rises by 1000/sep = 10 every 100 ms. It sends 0, 10, … 70, then
        // sends 80 once next reaches 80 and stops, and is cut short if start is cleared or the
        // channel closes.
        scope.launch {
            delay(6000L)
            val sep = 100L
            while (true) {
                if (!start.get() || scope.isClosedForSend) break
                info("progress = $progress")
                val next = progress + 1000 / sep
                if (next >= 80) {
                    scope.safeSend(ActionState.Progress(80))
                    break
                }
                scope.safeSend(ActionState.Progress(progress.toInt()))
                delay(sep)
                progress = next
            }
        }

        // Sends 100 and waits a second before a failure is sent, so the bar fills before the
        // failure appears.
        val lastDance = suspend {
            scope.safeSend(ActionState.Progress(100))
            delay(1000L)
        }

        var count = 0
        while (true) {
            if (!start.get() || scope.isClosedForSend) break
            try {
                // On retries only, check whether an earlier attempt bound the device despite
                // reporting failure or throwing, and treat that as success.
                if (count > 0) {
                    BleViewModel.addLog01("检查是否已经添加...")
                    val list = DeviceDataSourceX.list(UserHolder.sToken)
                    if (list.any { it.mac == parameters.deviceFound.mac }) {
                        BleViewModel.addLog01("检查是否已经添加:true")
                        return true
                    }
                }
                // With no product held, an empty code is sent.
                val pid = ConfigInfoHolder.productBean?.code ?: ""
                when (val result =
                    DeviceDataSourceX.add(UserHolder.sToken, parameters.deviceFound.mac, pid)) {
                    AddResult.Fail.NotTheProduct -> {
                        lastDance()
                        scope.safeSend(ActionState.Fail("", NotTheProductException()))
                        // Another product than the one chosen: binding again cannot help.
                        break
                    }
                    is AddResult.Fail.Other -> {
                        count++
                        if (count >= MAX) {
                            lastDance()
                            scope.safeSend(ActionState.Fail("重试绑定超过${MAX}次"))
                            BleViewModel.addLog01("重试绑定超过${MAX}次")
                            break
                        }
                        delay(3000L)
                    }
                    AddResult.Success -> {
                        delay(3000L)
                        // Clearing start stops the progress coroutine at its next check.
                        start.set(false)
                        return true
                    }
                }
            } catch (e: Throwable) {
                // an error counts as a failed attempt; give up once MAX is reached
                count++
                if (count >= MAX) {
                    lastDance()
                    val fail = e.toFail()
                    scope.safeSend(fail)
                    start.set(false)
                    return false
                }
                delay(3000L)
            }
        }
        // Reached after a break (wrong product, or MAX failed attempts) or once start is cleared
        // or the channel is closed.
        start.set(false)
        return false
    }


    /**
     * Clearing start makes both loops quit at their next check.
     */
    override fun exit() {
        super.exit()
        start.set(false)
    }

    class NotTheProductException : IllegalStateException()

    companion object {
        /**
         * With count >= MAX, three failed attempts in total end the binding.
         */
        private const val MAX = 3
    }
}
