/*
 * Raw usage amount for one day or one month, as named by time.
 */
package com.pelralia.ns.ui.device.splus.vo

class StatisticalRespInnerBo(
    val usedData: Int,
    /**
     * format: yyyy-MM-dd | yyyy-MM
     */
    val time: String,
)
