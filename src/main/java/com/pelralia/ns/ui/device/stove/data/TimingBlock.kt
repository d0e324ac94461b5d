/*
 * One schedule block: an on/off flag stored as an int, plus the hours it covers. toString prints,
 * for example, 1[ 8,9].
 */
package com.pelralia.ns.ui.device.stove.data

class TimingBlock(
        val open:Int = 0,
        val times :IntArray = intArrayOf()
        ) {

        override fun toString(): String {
                return "$open[ ${times.joinToString(separator = ",") { it.toString() }}]"
        }
}
