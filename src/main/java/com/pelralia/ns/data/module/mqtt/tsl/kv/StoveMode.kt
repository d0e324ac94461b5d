/*
 * Models a stove's season mode as three singleton cases and converts an integer back into a case.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

/**
 * The deprecated value holds -1 for Summer, -2 for Winter and 0 for NAN; parseMode compares
 * against these numbers.
 */
sealed class StoveMode(@Deprecated( "value 废弃，需根据实际的产品来确定value",ReplaceWith(""))val value: Int) {
    object Summer : StoveMode(-1)
    object Winter : StoveMode(-2)
    object NAN : StoveMode(0)

    companion object {
        /**
         * -1 parses to Summer, -2 to Winter; any other value gives NAN.
         */
        fun parseMode(mode: Int): StoveMode {
            return when (mode) {
                Summer.value -> {
                    Summer
                }
                Winter.value -> {
                    Winter
                }
                else -> NAN
            }
        }
    }

}
