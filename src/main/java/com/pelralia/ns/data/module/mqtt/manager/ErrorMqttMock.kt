/*
 * Simulates a heater that reports errors by pushing a repeating series of report responses into a
 * channel supplied by the caller. mock starts one coroutine on the object's own IO scope and keeps
 * it in job, so later calls find it still running. Each loop pauses one second before each of its
 * seven sends, so one cycle takes about seven seconds. It sends a random volume, raises the lower,
 * middle and senior error codes in turn, then clears them to 0 in reverse order.
 */
package com.pelralia.ns.data.module.mqtt.manager

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.IntArrayProperty
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.module.mqtt.AdvanceMqttClient
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.data.MqttResponse
import com.pelralia.ns.data.module.mqtt.data.ReportResponse
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterPropertyClass
import kotlin.coroutines.CoroutineContext
import kotlin.random.Random
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking

/**
 * mock error response
 */
object ErrorMqttMock : MqttMock, CoroutineScope {
    /**
     * SupervisorJob means a failed child does not cancel the scope, so mock can launch a new loop
     * later.
     */
    private val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName(""))
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    private var job: Job? = null

    override fun mock(
        client: AdvanceMqttClient,
        mqttDevice: MqttDevice,
        channel: Channel<MqttResponse>
    ) {
        // While the earlier loop is active, the call returns at once, so at most one loop runs and
        // the new device and channel go unused.
        if (job != null && job?.isActive == true) {
            return
        }
        job = launch {
            while (true) {
                LogUtil.i("ErrorMqttMock", "ErrorMqttMock")
                delay(1000)
                // nextInt(10000) yields 0..9999, so the volume ranges from 111 to 10110.
                // trySendBlocking blocks this IO thread until there is space and does not throw if
                // the channel is closed.
                channel.trySendBlocking(ReportResponse(mqttDevice, mapOf((SPlusHeaterPropertyClass.Volume to IntProperty(SPlusHeaterPropertyClass.Volume.key,Random.nextInt(10000)+111)))))
                delay(1000)
                channel.trySendBlocking(mockLower(mqttDevice, 11))
                delay(1000)
                channel.trySendBlocking(mockMiddle(mqttDevice, 22))
                delay(1000)
                channel.trySendBlocking(mockSenior(mqttDevice, 33, 44))
                delay(1000)
                // Sending 0 to senior, middle and lower in turn clears the codes raised above.
                channel.trySendBlocking(mockSenior(mqttDevice, 0))
                delay(1000)
                channel.trySendBlocking(mockMiddle(mqttDevice, 0))
                delay(1000)
                channel.trySendBlocking(mockLower(mqttDevice, 0))
            }

        }
    }

    /**
     * The vararg codes become the error list, so (33, 44) gives [33, 44].
     */
    private fun mockSenior(mqttDevice: MqttDevice, vararg value: Int): ReportResponse<SPlusHeaterPropertyClass> {
        return ReportResponse(
            mqttDevice,
            mapOf((SPlusHeaterPropertyClass.SeniorError to IntArrayProperty(
                SPlusHeaterPropertyClass.SeniorError.key,
                value.toList()
            )))
        )
    }

    private fun mockMiddle(mqttDevice: MqttDevice, vararg value: Int): ReportResponse<SPlusHeaterPropertyClass> {
        return ReportResponse(
            mqttDevice,
            mapOf((SPlusHeaterPropertyClass.MiddleError to IntArrayProperty(
                SPlusHeaterPropertyClass.MiddleError.key,
                value.toList()
            )))
        )
    }

    private fun mockLower(mqttDevice: MqttDevice, vararg value: Int): ReportResponse<SPlusHeaterPropertyClass> {
        return ReportResponse(
            mqttDevice,
            mapOf((SPlusHeaterPropertyClass.LowerError to IntArrayProperty(
                SPlusHeaterPropertyClass.LowerError.key,
                value.toList()
            )))
        )
    }
}
