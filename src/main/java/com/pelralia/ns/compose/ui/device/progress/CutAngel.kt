/*
 * Holds the gap width in degrees. random picks one of three presets or a fresh whole-degree value
 * from 0 to 179.
 */
package com.pelralia.ns.compose.ui.device.progress

import kotlin.random.Random

data class CutAngel(val angel: Float) {
    companion object {
        val Big = CutAngel(120f)
        val Small = CutAngel(60f)
        val Normal = CutAngel(90.0f)

        private val list = listOf(Big, Normal, Small)
        fun random() = list.plus(CutAngel(Random.nextInt(180).toFloat())).random(Random)
    }
}
