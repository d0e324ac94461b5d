/*
 * Sends only while the channel is open, so sends made after close are dropped.
 */
package com.pelralia.ns.data.usecase.core

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

/**
 * 仅在通道未关闭时发送数据
 */
fun <T> ProducerScope<T>.safeSend(data: T) {
    if (!isClosedForSend) {
        trySendBlocking(data)
    }
}
