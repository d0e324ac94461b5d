/*
 * Keeps alert popups in a PriorityStack keyed by priority; peek returns PoPop.NAN when there is no
 * popup or peeking throws.
 */
package com.pelralia.ns.ui.device.vm

class AlertPriorityStackAdvance {

    private val _alertStack = PriorityStack<PoPop>()
    fun add(stack: PoPop) {
        _alertStack.push(stack,stack.priority)
    }

    fun remove(pop: PoPop) {
        _alertStack.remove(pop.priority)
    }

    fun peek(): PoPop {
        return try {
            _alertStack.peek() ?: PoPop.NAN
        } catch (e: Throwable) {
            PoPop.NAN
        }
    }

}
