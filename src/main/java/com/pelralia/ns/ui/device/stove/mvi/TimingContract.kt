/*
 * Sealed types for IntentViewModel: intents carry inputs in, the one state wraps a Timing, and the
 * set and load effects each report progress as Start, Complete, Success or Fail.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.ui.device.stove.data.StoveSetting
import com.pelralia.ns.ui.device.stove.data.Timing

class TimingContract {

    sealed class State : IntentViewModel.IState {
        data class TimingState(val timing: Timing) : State()
    }

    /**
     * These are plain classes, not data classes, so two intents with equal fields are never equal,
     * and SetTiming keeps its arrays by reference.
     */
    sealed class Intent : IntentViewModel.IIntent {
        class LoadTiming(val deviceName: String) : Intent()
        class SetTiming(val m1: IntArray, val m2: IntArray) : Intent()
        class SetHour(val hour: Int) : Intent()
    }

    sealed class Effect : IntentViewModel.IEffect {

        sealed class SetEffect : Effect() {
            object Start : SetEffect()
            object Complete : SetEffect()
            /**
             * A successful set returns a StoveSetting, whereas a successful load carries only a
             * message.
             */
            data class Success(val timing: StoveSetting) : SetEffect()
            data class Fail(val msg: String) : SetEffect()
        }

        sealed class LoadEffect : Effect() {
            object Start : LoadEffect()
            object Complete : LoadEffect()
            data class Success(val msg: String) : LoadEffect()
            data class Fail(val msg: String) : LoadEffect()
        }
    }
}
