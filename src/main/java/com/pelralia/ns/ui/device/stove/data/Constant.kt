/*
 * Fixed strings for the stove screens: a pressure unit label and a customer service number.
 */
package com.pelralia.ns.ui.device.stove.data

object Constant {

    const val BAR_UNIT = "Bar"

    // 客服电话
    const val STOVE_CALL = "400-000-0000"

}
