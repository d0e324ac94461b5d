/*
 * No-op callback for places that need a function with no arguments.
 */
package com.pelralia.ns.compose.component

object ComposeGestureDemo00009Empty : () -> Unit {

    override fun invoke() {

    }
}
