/*
 * Supplies the fixed high temperature label "48℃" as a no-argument String function.
 */
package com.pelralia.ns.compose.ui.device

object CenterPartHighTemp : () -> String {
    override fun invoke(): String = "48℃"
}
