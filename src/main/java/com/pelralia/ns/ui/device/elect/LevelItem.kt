/*
 * Holds one power-level indicator entry with an index, a deprecated alpha and an on flag; the
 * companion lazily builds five- and seven-level lists, every entry off.
 */
package com.pelralia.ns.ui.device.elect

// 项用来渲染功率灯的选中状态
data class LevelItem(
    val id: Int,
    @Deprecated("no use")
    val alpha: Float,
    val on: Boolean
) {

    companion object {
        // 功率五档的列表
        val DEFAULT_LIST_C5 by lazy { (0..4).map { LevelItem(it, level2alpha(it, 5), false) } }

        // 功率七档的列表
        val DEFAULT_LIST_C7 by lazy { (0..6).map { LevelItem(it, level2alpha(it, 7), false) } }
    }

}
