/*
 * Three reporting periods; calMaxLabel maps each to an x-axis length.
 */
package com.pelralia.ns.ui.device.splus.vo

/**
 * 顶部按钮状态 - 周期
 */
enum class Cycle {
    WEEK,
    MONTH,
    YEAR
}
