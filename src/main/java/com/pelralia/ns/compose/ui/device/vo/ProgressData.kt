/*
 * Holds a tmp reading with fixed bounds min 32 and max 48, and can build one with a random
 * reading.
 */
package com.pelralia.ns.compose.ui.device.vo

import kotlin.random.Random

data class ProgressData(
    val tmp: Int = 0,
    val max: Int = 48,
    val min: Int = 32
) {
    private constructor(value: Int) : this(value, 48, 32)

    companion object {
        fun random(): ProgressData {
            // nextInt(16) gives 0 to 15, so value lies in 32 to 47, never reaching max.
            val value = 32 + Random.nextInt(16)
            return create(value)
        }

        private fun create(tmp: Int): ProgressData {
            return ProgressData(
                tmp
            )
        }
    }
}
