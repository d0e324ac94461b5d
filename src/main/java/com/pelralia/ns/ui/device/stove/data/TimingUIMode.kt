/*
 * Schedule states for the UI: off, or the block that is active. toTimingMode chooses among them.
 */
package com.pelralia.ns.ui.device.stove.data

enum class TimingUIMode{

    CLOSE,
    /**
     * 模式一
     * */
    M1,
    /**
     * 模式二
     * */
    M2

}
