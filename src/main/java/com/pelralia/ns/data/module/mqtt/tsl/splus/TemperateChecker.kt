/*
 * Moves a temperature off a fixed set of disallowed values, stepping up or down until it reaches a
 * value outside the set. splusTemperateChecker disallows 33, 34 and 36. An empty set returns every
 * input unchanged.
 */
package com.pelralia.ns.data.module.mqtt.tsl.splus

class TemperateChecker private constructor(
    private val invalidTemperates: IntArray
) {

    companion object {
        val splusTemperateChecker: TemperateChecker = from(33, 34, 36)

        @JvmStatic
        fun from(vararg value: Int): TemperateChecker {
            return TemperateChecker(value)
        }
    }

    fun check(value: Int, plus: Boolean = true): Int {
        return checkInternal(value, plus)
    }

    // Steps past invalid temperatures in the given direction until a valid one is found
    private fun checkInternal(source: Int, plus: Boolean): Int {
        var result = source
        if (invalidTemperates.isEmpty()) return result
        if (invalidTemperates.contains(result)) {
            // Recursion continues through consecutive disallowed values. For example, check(33)
            // goes 33 → 34 → 35, and check(34, false) goes 34 → 33 → 32.
            result = if (plus) ++result else --result
            result = checkInternal(result, plus)
        }
        return result
    }

}
