package com.pelralia.ns.ui.cookmenu

// Default content type for grid items: none
object CenterNullItemFunction : (Any?) -> Nothing? {

    /**
     * Returns null for every argument; Nothing? allows no other value.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
