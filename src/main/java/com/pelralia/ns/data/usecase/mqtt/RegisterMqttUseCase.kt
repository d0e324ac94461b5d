/*
 * Registers for MQTT with the caller's token, stores the returned connection info in
 * UserHolder.sMqttInfo and returns it, and rethrows any repository failure as BizException with
 * code -1.
 */
package com.pelralia.ns.data.usecase.mqtt

import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.BizException
import com.pelralia.ns.data.model.MqttInfo
import com.pelralia.ns.data.repository.UserRepositoryX
import com.pelralia.ns.data.usecase.core.CoroutineUseCase

/**
 * 注册MQTT，并保存返回的连接信息
 */
class RegisterMqttUseCase : CoroutineUseCase<RegisterMqttParam, MqttInfo>() {

    override suspend fun execute(parameters: RegisterMqttParam): MqttInfo {
        val mqttInfo = try {
            UserRepositoryX.registerMqtt(parameters.token)
        } catch (e: Throwable) {
            e.printStackTrace()
            throw BizException(-1, "register baidu mqtt fail ${e.message}")
        }
        // Reached only when registration succeeded.
        UserHolder.sMqttInfo = mqttInfo
        return mqttInfo
    }

}
