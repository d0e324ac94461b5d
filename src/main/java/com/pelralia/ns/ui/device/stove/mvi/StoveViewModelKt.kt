@file:JvmName("StoveViewModelKt")

package com.pelralia.ns.ui.device.stove.mvi

// The code parsed as an int, or 0 when it isn't numeric.
val StoveViewModel.DeviceAnalysisState.Tips.intCode: Int
    get() {
        return try {
            code.toInt()
        } catch (err: Throwable) {
            // Overflowing codes such as "9999999999" also yield 0, indistinguishable from a real
            // "0".
            0
        }
    }

// The code parsed as an int, or 0 when it isn't numeric.
val StoveViewModel.DeviceAnalysisState.Error.intCode: Int
    get() {
        return try {
            code.toInt()
        } catch (err: Throwable) {
            // Same fallback as Tips.intCode, so overflow also gives 0.
            0
        }
    }

// The activities read intCode through its getter name, both as an extension and in static form.
@JvmName("getIntCodeOf")
fun StoveViewModel.DeviceAnalysisState.Error.getIntCode(): Int = intCode

@JvmName("getIntCodeStatic")
fun getIntCode(state: StoveViewModel.DeviceAnalysisState.Error): Int = state.intCode

@JvmName("getIntCodeOfTips")
fun StoveViewModel.DeviceAnalysisState.Tips.getIntCode(): Int = intCode

@JvmName("getIntCodeStaticTips")
fun getIntCode(state: StoveViewModel.DeviceAnalysisState.Tips): Int = state.intCode
