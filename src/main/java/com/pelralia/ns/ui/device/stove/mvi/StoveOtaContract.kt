/*
 * Declares the messages for an MVI view model built on IntentViewModel: Intent values come in from
 * the screen, State holds the current OtaData, and Effect values report one-off events for the OTA
 * check, the upgrade and a countdown.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.ui.device.stove.data.OtaData

class StoveOtaContract {

    sealed class Intent : IntentViewModel.IIntent {
        data class CheckOta(val upgradeVersion: String?) : Intent()
        object Upgrade : Intent()
        data class InitAppType(val appType: AppType) : Intent()
        data class InitProduct(val product: Product<*>) : Intent()
    }

    sealed class State : IntentViewModel.IState {
        /**
         * A plain class, not a data class, so two states holding equal OtaData still compare
         * unequal.
         */
        class UpgradeState(val otaData: OtaData) : State()
    }

    sealed class Effect : IntentViewModel.IEffect {
        sealed class CheckOtaEffect : Effect() {
            object Start : CheckOtaEffect()
            object Complete : CheckOtaEffect()
            data class Success(val otaData: OtaData) : CheckOtaEffect()
            /**
             * Takes the message before the version, the reverse of UpgradeEffect.Fail, so
             * positional calls must follow each class's own order.
             */
            data class Fail(val msg: String, val version: String) : CheckOtaEffect()
        }

        sealed class UpgradeEffect : Effect() {
            object Start : UpgradeEffect()
            object Complete : UpgradeEffect()
            data class Fail(val upgradeVersion: String?, val msg: String) : UpgradeEffect()
            data class Success(val msg: String) : UpgradeEffect()
        }

        data class CountDown(val count: Long) : Effect()
    }
}
