/*
 * Holds a direction as an angle in degrees, with four named presets plus random(), which can also
 * return an arbitrary angle.
 */
package com.pelralia.ns.compose.ui.device.progress

import kotlin.random.Random

data class CutDirection(val angel: Float) {
    companion object {
        val Left = CutDirection(180f)
        val Top = CutDirection(-90f)
        val Bottom = CutDirection(90f)
        val Right = CutDirection(0f)

        private val list = listOf(Left, Top, Bottom, Right)

        /**
         * 始终是随机的，所以当它第二次被访问时，它可能不是同一个值
         */
        fun random(): CutDirection {
            // Picks among five equally likely values: the four presets or nextInt(180) (0..179),
            // negated half the time, so 45 can become -45.
            return (list + CutDirection(Random.nextInt(180).toFloat() * if (Random.nextBoolean()) 1 else -1)).random()
        }
    }
}
