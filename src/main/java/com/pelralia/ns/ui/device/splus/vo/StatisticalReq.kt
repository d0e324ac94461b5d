/*
 * Statistics query parameters; type and cycle default to weekly water usage.
 */
package com.pelralia.ns.ui.device.splus.vo

class StatisticalReq(
    val id: String,
    val type: Type = Type.Water,
    val cycle: Cycle = Cycle.WEEK,
) {
    companion object
}
