/*
 * A callback that only prints a fixed log message when invoked.
 */
package com.pelralia.ns.compose

object TestComposeKt_ListAnimation_1 : () -> Unit {
    override fun invoke() {
        println("xpl --- Item ListAnimation")
    }
}
