package com.pelralia.ns.ui.cookmenu

// Default content type for list items: none
object BottomNullItemFunction : (Any?) -> Nothing? {

    /**
     * Returns null for every argument, including null; Nothing? allows no other value.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
