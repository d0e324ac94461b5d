/*
 * Bundles an icon, text and text colour with a BottomAction and two boolean flags.
 */
package com.pelralia.ns.ui.device.elect.vo

data class WrapperBottomAction(
    val icon: Int,
    val text: String,
    val textColor: Int,
    val bottomAction: BottomAction,
    val right: Boolean = false,
    val clickEnable: Boolean = true
)
