/*
 * Holds shared constants for the statistics screens: the gas conversion ratio, the text,
 * background and accent colors, and a short tips string.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.ui.graphics.Color

object Defaults {
    /**
     * Gas readings are divided by this before display, so 2500 is shown as 2.5.
     */
    const val RATIO_GAS = 1000f

    private const val DEBUG = false

    internal val RED = Color(0xFFE4380D)

    // Bar gradients in BarChat: the app's primary (the red above) fading to Material "Blue 50".
    internal val Primary_Color = RED
    internal val Blue_50 = Color(0xFFE3F2FD)

    internal val Text_fff = Color(0xFFFFFFFF)
    /**
     * Unselected text uses the same grey as Text_333 at 40% alpha.
     */
    internal val Text_Un_Selected = Color(0xFF333333).copy(alpha = 0.4f)
    internal val Text_333 = Color(0xFF333333)
    internal val Text_666 = Color(0xFF666666)
    internal val Text_999 = Color(0xFF999999)

    internal val Menu_Background = Color(0xFFDAE3E8)
    internal val Page_Background = Color(0xFFEDF1F3)

    internal val TIPS: String by lazy {
        "数据仅供参考"
    }
}
