/*
 * Label supplier that always returns the fixed 48℃ text.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

private object CenterPartTemp48Label : () -> String {
    override fun invoke(): String = "48℃"
}
