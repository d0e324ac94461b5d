/*
 * Defines the messages exchanged with an IntentViewModel for a stove device screen: Intent
 * subclasses carry requests in, and Effect subclasses report one-shot outcomes. Set effects follow
 * a property write and Load effects follow a load, each with Start, Fail, Success and Complete
 * cases.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.ui.device.stove.data.StoveDevice

class SPlusContract {
    sealed class Intent : IntentViewModel.IIntent {
        data class Init(val device: StoveDevice) : Intent()
        data class SetSwitch(val enable: Boolean) : Intent()
        data class SetXunHuan(val enable: Boolean) : Intent()
        data class SetSiJiHengWen(val enable: Boolean) : Intent()
        data class SetYuYue(val appointment: Appointment) : Intent()
        data class SetTemp(val temp: Int) : Intent()

        /**
         * LoadOta carries no data, so one shared object serves every request.
         */
        object LoadOta : Intent()
    }

    sealed class State : IntentViewModel.IState

    sealed class Effect : IntentViewModel.IEffect {

        sealed class Set : Effect() {
            /**
             * Start and Success both carry the PropertyValue list, so an observer can pair a
             * result with its request.
             */
            data class Start(val actions: List<PropertyValue>) : Set()
            data class Fail(val msg: String) : Set()

            object Complete : Set()

            data class Success(val msg: String, val actions: List<PropertyValue>) : Set()
        }

        sealed class Load : Effect() {
            /**
             * The device is nullable, so Start may be emitted before any device is known.
             */
            data class Start(val stoveDevice: StoveDevice?) : Load()
            data class Fail(val msg: String) : Load()

            object Complete : Load()
            data class Success(val msg: String) : Load()
        }

    }

}
