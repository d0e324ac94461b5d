/*
 * use runs a block with HelloIntScope as receiver; use2 passes HelloIntScope2 as an argument;
 * toHelloInt prefixes "hello ".
 */
@file:JvmName("ProgressBarScopeKt")

package com.pelralia.ns.compose.ui.device.progress

fun use(block: HelloIntScope.() -> Unit) {
    HelloIntScope.block()
}

fun Int.toHelloInt(): String {
    return "hello $this"
}


fun use2(block: (HelloIntScope2) -> Unit) {
    block(HelloIntScope2)
}
