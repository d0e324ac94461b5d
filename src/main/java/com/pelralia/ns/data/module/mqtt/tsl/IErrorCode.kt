package com.pelralia.ns.data.module.mqtt.tsl

/**
 * 扩展：错误码不同，表示的意义不同
 */
interface IErrorCode
