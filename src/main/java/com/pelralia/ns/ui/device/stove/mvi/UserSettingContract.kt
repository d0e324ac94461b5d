/*
 * Sealed types for IntentViewModel: each intent carries one Int or Boolean value, and the Set
 * effects report progress as Start, Complete, Success or Fail.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.PropertyValue

class UserSettingContract {

    /**
     * Has no subclasses, so no State value can be created for this contract.
     */
    sealed class State : IntentViewModel.IState

    sealed class Intent : IntentViewModel.IIntent {
        class SetWater(val value: Int) : Intent()
        class SetTemperateUpper(val value: Int) : Intent()
        class SetTemperateLower(val value: Int) : Intent()
        class SetTemperateFixed(val value: Int) : Intent()
        class SetEco(val value: Boolean) : Intent()
        class SetHeatLock(val value: Boolean) : Intent()
    }

    sealed class Effect : IntentViewModel.IEffect {

        sealed class Set : Effect() {
            /**
             * Start, Success and Fail each carry the PropertyValue list involved; Complete is a
             * singleton with none.
             */
            data class Start(val actions: List<PropertyValue>) : Set()
            object Complete : Set()
            data class Success(val msg: String, val actions: List<PropertyValue>) : Set()
            data class Fail(val msg: String, val actions: List<PropertyValue>) : Set()
        }
    }
}
