/*
 * Models the S+ device's feature switches as a sealed hierarchy. Each subclass fixes a type code
 * from 0 to 3 and carries an open flag, so callers can match on the four cases or read type and
 * open through the base class.
 */
package com.pelralia.ns.ui.device.splus.vo

/**
 * 特色功能。type：循环为 0；四季恒温为 1；预约为 2；应用全部为 3
 */
sealed class SPlusDeviceFeature(
    open val open: Boolean,
    val type: Int
) {

    /**
     * The base format prints the type code and then the flag, for example [2]true. Each of the
     * four subclasses replaces it with its own name.
     */
    override fun toString(): String {
        return "[${type}]${open}"
    }

    /**
     * 循环。open：true --> 打开，false --> 关闭
     */
    data class XunHuan(override val open: Boolean) : SPlusDeviceFeature(open, 0) {
        override fun toString(): String {
            return "XunHuan(open=$open)"
        }
    }

    /**
     * 四季恒温。open：true --> 打开，false --> 关闭
     */
    data class SiJiHenWen(override val open: Boolean) : SPlusDeviceFeature(open, 1) {
        override fun toString(): String {
            return "SiJiHenWen(open=$open)"
        }
    }

    /**
     * 预约。open：true --> 打开，false --> 关闭
     */
    data class YuYue(override val open: Boolean) : SPlusDeviceFeature(open, 2) {
        override fun toString(): String {
            return "YuYue(open=$open)"
        }
    }

    /**
     * 应用全部。open：true --> 打开，false --> 关闭
     */
    data class SelectAll(override val open: Boolean) : SPlusDeviceFeature(open, 3) {
        override fun toString(): String {
            return "SelectAll(open=$open)"
        }
    }
}
