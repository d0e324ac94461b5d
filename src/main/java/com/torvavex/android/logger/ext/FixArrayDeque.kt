/*
 * Thread-safe bounded deque with every method synchronized on the instance. New items go in at the
 * front, and the oldest one is evicted from the back when the deque is full.
 */
package com.torvavex.android.logger.ext

internal class FixArrayDeque<E>(private val capacity: Int) {

    companion object {
        private const val TAG = "FixArrayDeque"
    }

    private val temp = ArrayDeque<E>(capacity)

    @Synchronized
    fun size(): Int = temp.size

    // Newest element goes first; the oldest is dropped once the capacity is reached.
    @Synchronized
    fun add(element: E) {
        val size = size()
        when {
            size == capacity -> temp.removeLastOrNull()
            size > capacity -> {
                throw IllegalStateException("FixArrayDeque : element size > $capacity")
            }
        }

        temp.addFirst(element)
    }

    @Synchronized
    fun clear() {
        temp.clear()
    }

    @Synchronized
    fun toList(reverse: Boolean = false): List<E> {
        var list = temp.toList()
        return if (reverse) list.reversed() else list
    }
}
