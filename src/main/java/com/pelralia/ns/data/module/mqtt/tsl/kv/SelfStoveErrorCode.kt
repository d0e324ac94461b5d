/*
 * Lists three stove error codes, each carrying its numeric value.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

import com.pelralia.ns.data.module.mqtt.tsl.IErrorCode

enum class SelfStoveErrorCode(val value: Int) : IErrorCode {
    E54(54),
    E10(10),
    E88(88);
}
