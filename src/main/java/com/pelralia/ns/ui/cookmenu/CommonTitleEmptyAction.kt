package com.pelralia.ns.ui.cookmenu

// No-op action used as the default title click handler
internal object CommonTitleEmptyAction : () -> Unit {

    /**
     * As an object this is a single shared instance, so every default handler compares equal.
     */
    override fun invoke() {

    }
}
