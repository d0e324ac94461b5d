/*
 * One-byte command code, written into request frames and matched against response headers.
 */
package com.pelralia.iot.ble.protocol

/**
 * 输出指令
 */
internal interface CMD {
    val code: Byte
}
