/*
 * Holds a BleCentral and an ExecutorService alongside a private operation queue and a stop flag.
 */
package com.pelralia.iot.ble.core

import com.pelralia.iot.ble.data.Operator
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean

@Deprecated("")
class BleWriter(
    private val bleCentral: BleCentral,
    private val pool : ExecutorService
) {

    /**
     * LinkedBlockingDeque built without a capacity is bounded only by Integer.MAX_VALUE.
     */
    private val mOperatorQueue: BlockingQueue<Operator> = LinkedBlockingDeque<Operator>()

    /**
     * Atomic so a stop set on one thread is seen by others.
     */
    private val mStop = AtomicBoolean(false)

}
