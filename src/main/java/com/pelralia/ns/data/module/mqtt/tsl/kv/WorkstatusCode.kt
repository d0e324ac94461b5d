/*
 * Names work-status code 3 as FangDong and lets callers test a raw status against it.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

enum class WorkstatusCode(val value: Int) {

    /**
     * 防冻
     */
    FangDong(3);

    companion object {
        /**
         * 防冻判断
         */
        fun isFangDong(value: Int): Boolean = value == FangDong.value
    }
}
