/*
 * Defines the messages for an IntentViewModel on this device screen: Intent values carry user
 * requests in, and Effect values report back how a load or a property write went, through Start,
 * Complete, Success and Fail steps.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.ui.device.stove.data.StoveDevice

class ElectContract {

    sealed class Intent: IntentViewModel.IIntent {
        data class Init(val device: StoveDevice): Intent()
        data class SetSwitch(val enable: Boolean): Intent()
        data class SetYiJun(val enable: Boolean): Intent()
        data class SetSuRe(val enable: Boolean): Intent()
        data class SetZenRong(val enable: Boolean): Intent()
        data class SetJieNen(val enable: Boolean): Intent()
        data class SetDanShuangGuan(val single:Boolean):Intent()
        data class SetTemp(val temp: Int): Intent()
        /**
         * SetYuYue carries a whole Appointment object rather than separate time fields.
         */
        data class SetYuYue(val appointment: Appointment): Intent()
        object LoadOta : Intent()
    }

    sealed class State: IntentViewModel.IState

    sealed class Effect: IntentViewModel.IEffect {
        sealed class Load: Effect() {
            /**
             * The StoveDevice here is nullable, so a load can start without a device reference.
             */
            data class Start(val stoveDevice: StoveDevice?): Load()
            object Complete: Load()
            data class Success(val msg: String): Load()
            data class Fail(val msg: String): Load()
        }

        sealed class Set: Effect() {
            /**
             * Set.Start lists the PropertyValue actions being written, and Set.Success carries
             * such a list again along with its message.
             */
            data class Start(val actions: List<PropertyValue>): Set()
            object Complete: Set()
            data class Success(val msg: String, val actions: List<PropertyValue>): Set()
            data class Fail(val msg: String): Set()
        }
    }
}
