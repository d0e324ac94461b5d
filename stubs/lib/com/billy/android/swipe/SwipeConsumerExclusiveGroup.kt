// Stand-in for com.billy.android.swipe (the SmartSwipe library), which no package registry serves.
// Only the members this app calls, written from its callers.
package com.billy.android.swipe

/**
 * Consumers of which at most one is open: when one starts opening, the others close.
 */
class SwipeConsumerExclusiveGroup {

    private val members = mutableListOf<SwipeConsumer>()

    internal fun add(consumer: SwipeConsumer) {
        if (!members.contains(consumer)) members.add(consumer)
    }

    internal fun remove(consumer: SwipeConsumer) {
        members.remove(consumer)
    }

    internal fun onOpening(consumer: SwipeConsumer) {
        members.filter { it !== consumer }.forEach { it.close() }
    }
}
