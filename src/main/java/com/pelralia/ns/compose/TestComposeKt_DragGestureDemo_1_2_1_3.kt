/*
 * Another callback with no arguments that does nothing when invoked.
 */
package com.pelralia.ns.compose

object TestComposeKt_DragGestureDemo_1_2_1_3 : () -> Unit {
    override fun invoke() {
    }
}
