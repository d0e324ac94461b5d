/*
 * Describes one bottom action button: its icon, label, colour, action, and flags for placement and
 * clickability.
 */
package com.pelralia.ns.ui.device.splus.vo

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

data class SPlusWrapperBottomAction(
    @DrawableRes val icon: Int,
    val text: String,
    @ColorInt val textColor: Int,
    val bottomAction: SPlusBottomAction,
    val right: Boolean = false,
    val clickEnable: Boolean = true
)
