/*
 * Models the switchable heater features. Each variant fixes a type code from 0 to 5 and carries an
 * open flag, and DanShuangDan also carries a count.
 */
package com.pelralia.ns.ui.device.elect.vo

/**
 * The open parameter only seeds the base property. Every variant overrides it, so the base
 * toString reads the variant's value.
 */
sealed class DeviceFeature(open: Boolean, val type: Int) {

    // 节能
    data class JieNeng(override val open: Boolean) : DeviceFeature(open = open, type = 0)

    // 预约
    data class YuYue(override val open: Boolean) : DeviceFeature(open = open, type = 1)

    // 益菌
    data class YiJun(override val open: Boolean) : DeviceFeature(open = open, type = 2)

    // 单双蛋
    data class DanShuangDan(
        override val open: Boolean,
        val count: Int = 0
    ) : DeviceFeature(open = open, type = 3) {
        override fun toString(): String {
            // For open true and count 2 this gives "[3]true 2".
            return "${super.toString()} $count"
        }
    }


    // 增容
    data class ZenRong(override val open: Boolean) : DeviceFeature(open = open, type = 4)

    // 速热
    data class SuRe(override val open: Boolean) : DeviceFeature(open = open, type = 5)


    open val open: Boolean = open

    override fun toString(): String {
        return "[${type}]${open}"
    }
}
