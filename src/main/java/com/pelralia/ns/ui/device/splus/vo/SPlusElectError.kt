/*
 * Describes the S+ fault state. Off means there is no fault, and On carries a code, a message and
 * an ErrorType paired with a list of ints.
 */
package com.pelralia.ns.ui.device.splus.vo

import com.pelralia.ns.data.module.mqtt.tsl.splus.ErrorType
import kotlin.random.Random

/**
 * S+ 故障状态
 */
sealed class SPlusElectError {
    object Off : SPlusElectError()
    data class On(
        val code: Int,
        val msg: String,
        val errorTypeAndValue: Pair<ErrorType, List<Int>>
    ) : SPlusElectError() {

        /**
         * The text is built from code alone; msg is not used here.
         */
        fun errorMsg(): String = "故障代码${code}"

    }

    companion object {
        fun random(): Off {
            return if (Random.nextInt(2) == 1) {
                Off
            } else {
                Off
            }
        }

    }
}
