/*
 * Pairs a stored item with the priority PriorityStack sorts it by.
 */
package com.pelralia.ns.ui.device.vm

class PriorityWrapper<T : Any>(
    val priority: Int,
    val data: T
)
