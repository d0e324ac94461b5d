package com.pelralia.ns.data.usecase.mqtt

import com.pelralia.ns.data.usecase.core.TokenParam

/**
 * 注册MQTT的参数，只携带token
 */
class RegisterMqttParam : TokenParam()
