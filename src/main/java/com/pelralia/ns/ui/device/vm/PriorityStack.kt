/*
 * Holds at most one item per priority in a list sorted ascending by priority, so peek yields the
 * highest-priority item; push, remove and peek lock the list and log it.
 */
package com.pelralia.ns.ui.device.vm

import com.pelralia.ns.base.LogUtil

class PriorityStack<T : Any> {

    private val _stack = ArrayList<PriorityWrapper<T>>()


    fun push(t: T, priority: Int) {
        synchronized(_stack) {
            LogUtil.i("push--->$t $priority", "PriorityStack")
            val wrapper = PriorityWrapper(priority, data = t)
            if (_stack.isEmpty()) {
                _stack.add(wrapper)
            } else {
                // Drops any entry with the same priority, appends the new one and re-sorts: with
                // priorities [0, 2], pushing at 1 gives [0, 1, 2], and pushing again at 2 replaces
                // the old 2.
                _stack.filter { it.priority != priority }
                    .toMutableList()
                    .plus(wrapper).sortedBy { it.priority }
                    .apply {
                        _stack.clear()
                        _stack.addAll(this)
                    }
            }
            display()
        }
    }

    private fun display() {
        LogUtil.i("display ::size = ${_stack.size}", "PriorityStack")
        _stack.forEach {
            LogUtil.i("${it.data} @ ${it.priority}", "PriorityStack")
        }
    }

    fun remove(priority: Int): Boolean {
        LogUtil.i("remove.....", "PriorityStack")
        synchronized(_stack) {
            LogUtil.i("remove前--->size = ${_stack.size}", "PriorityStack")
            if (_stack.isNotEmpty()) {
                // Push keeps priorities unique, so at most one entry matches; an absent priority
                // leaves the list unchanged.
                _stack.singleOrNull { it.priority == priority }?.let {
                    _stack.remove(it)
                }
                LogUtil.i("remove后--->size = ${_stack.size}", "PriorityStack")
            }
        }
        return true
    }

    fun peek(): T? {
        synchronized(_stack) {
            LogUtil.i("peek--->size = ${_stack.size}", "PriorityStack")
            if (_stack.isNotEmpty()) {
                // The last element has the highest priority since the list is sorted ascending.
                return _stack[_stack.size - 1].data
            }
            return null
        }
    }

    fun clear() {
        _stack.clear()
    }
}
