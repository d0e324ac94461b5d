/*
 * Maps heater error codes either to Off, meaning no fault, or to one of three On singletons that
 * hold the code and a Chinese message. Callers look codes up through from.
 */
package com.pelralia.ns.ui.device.elect.vo

import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass
import kotlin.random.Random

sealed class ElectError {

    // 无故障
    object Off : ElectError()

    // 开启
    sealed class On(val code: Int, val msg: String) : ElectError() {
        object WenDuChuanGanQi :
            On(ElectHeaterPropertyClass.ErrorValue.WenDuChuanGanQi.value, "温度传感器故障")

        object OverTemp : On(ElectHeaterPropertyClass.ErrorValue.OverTemp.value, "超温故障")
        object GanShao : On(ElectHeaterPropertyClass.ErrorValue.GanShao.value, "干烧故障")

        /**
         * The label uses only the code, not msg, so a code of 5 would give "故障代码5".
         */
        fun errorMsg() = "故障代码${code}"
    }

    companion object {
        fun random(): Off {
            return if (Random.nextInt(2) == 1) Off else Off
        }

        /**
         * Normal and any code not listed here both map to Off, so an unknown fault shows as no
         * fault.
         */
        fun from(code: Int): ElectError {
            return when (code) {
                ElectHeaterPropertyClass.ErrorValue.Normal.value -> Off
                ElectHeaterPropertyClass.ErrorValue.GanShao.value -> On.GanShao
                ElectHeaterPropertyClass.ErrorValue.WenDuChuanGanQi.value -> On.WenDuChuanGanQi
                ElectHeaterPropertyClass.ErrorValue.OverTemp.value -> On.OverTemp
                else -> Off
            }
        }
    }
}
