/*
 * Runs the use case with a new RegisterMqttParam and suspends until one ActionState comes back.
 */
package com.pelralia.ns.data.usecase.mqtt

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.MqttInfo

/**
 * 直接执行该用例
 */
suspend fun RegisterMqttUseCase.fastInvoke():ActionState<MqttInfo>{
    return invoke(RegisterMqttParam())
}
