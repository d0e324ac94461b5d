/*
 * Declares one top-level function whose body is empty.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

fun t() {
}
