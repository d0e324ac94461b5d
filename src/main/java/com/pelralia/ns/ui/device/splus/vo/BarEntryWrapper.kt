/*
 * Bar chart point holding x, y and its source StatisticalData.
 */
package com.pelralia.ns.ui.device.splus.vo

data class BarEntryWrapper(val x: Float, val y: Float, val data: StatisticalData)
