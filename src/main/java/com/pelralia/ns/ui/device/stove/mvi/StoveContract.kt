/*
 * Defines the typed messages of a stove screen built on IntentViewModel. Intent subclasses are the
 * inputs handed to the view model, each carrying only the parameters its handler needs, such as a
 * HeatingMode, TimingBlock, StoveMode or GoOutData. Effect subclasses are the results it reports
 * back. Several effect groups share the same Start, Success, Fail and Complete shape, so a
 * receiver can match each phase of an operation separately.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveMode
import com.pelralia.ns.ui.device.stove.StoveActivity
import com.pelralia.ns.ui.device.stove.data.AlertType
import com.pelralia.ns.ui.device.stove.data.GoOutData
import com.pelralia.ns.ui.device.stove.data.HeatingMode
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.Timing
import com.pelralia.ns.ui.device.stove.data.TimingBlock
import com.pelralia.ns.ui.device.stove.data.TimingUIMode

class StoveContract {
    sealed class Intent : IntentViewModel.IIntent {
        /**
         * These intents carry no data, so each is declared as an object and every dispatch of it
         * is the same singleton instance.
         */
        object StartInitMQtt : Intent()
        object StartLoadData : Intent()

        class StartSetHeatingMode(val mode: HeatingMode) : Intent()

        //保温时间
        class StartSelectedTimingMode(val mode: TimingUIMode) : Intent()

        /**
         * The Skip2 intents carry the TimingBlock or StoveMode to open a setting with, mirrored by
         * the SetMode effects below.
         */
        class Skip2SetTimingForM2(val time: TimingBlock) : Intent()

        class Skip2SetTimingForM1(val time: TimingBlock) : Intent()
        class Skip2SetStoveMode(val mode: StoveMode) : Intent()

        /**
         * M1,M2模式下的设置
         */
        object SetTimingFromDialog : Intent()

        /**
         * 1. 吃饭模式下的设置
         * 2. 不在吃饭模式下的设置
         * 3. 不在吃饭模式下的取消定时
         */
        class SetTimingFromSetting(val mode: TimingUIMode, val timing: Timing) : Intent()

        class StartSetCycle(val value: Boolean) : Intent()
        class SetGoOutFromDialog(val goOutMode: GoOutData) : Intent()
        class SetGoOutFromSetting(val mode: GoOutData) : Intent()
        /**
         * As a data class, two OnUiModeChanged intents with the same uiMode compare equal.
         */
        data class OnUiModeChanged(val uiMode: StoveActivity.UiMode) : Intent()

        object LoadGoOutTime : Intent()

        @Deprecated("")
        object CheckAlertFromMessage : Intent()

        /**
         * mode = point
         * 设置模式, 带dialog
         */
        sealed class StartSet : Intent() {
            /**
             * Each StartSet subclass holds one value to write, and grouping them under one sealed
             * parent lets a handler match all of them in a single branch.
             */
            data class StartSetOpen(val value: Boolean) : StartSet()
            data class StartSetTempLeft(val value: Int) : StartSet()
            data class StartSetTempRight(val value: Int) : StartSet()
            data class StartSetMode(val value: StoveMode) : StartSet()
        }

        @Deprecated("delete")
        object Refresh : Intent()

        object LoadOta : Intent()
    }

    sealed class Effect : IntentViewModel.IEffect {
        data class OnUiModeChangedEffect(val uiMode: StoveActivity.UiMode) : Effect()
        data class AlertEffect(val alertType: AlertType) : Effect()

        /**
         * Loading the go-out setting reports its own lifecycle, and Success returns the loaded
         * GoOutData in its field named hour.
         */
        sealed class LoadGoOutModeEffect:Effect(){
            object Start :LoadGoOutModeEffect()
            object Complete : LoadGoOutModeEffect()
            data class Success(val hour :GoOutData):LoadGoOutModeEffect()
            data class Fail(val msg :String):LoadGoOutModeEffect()
        }


        /**
         * 设置的状态
         */
        sealed class Set : Effect() {
            object Complete : Set()
            /**
             * Start and Success both carry the list of PropertyValue being written, so a receiver
             * can tell which properties a result belongs to.
             */
            data class Start(val actions: List<PropertyValue>) : Set()
            data class Success(val msg: String, val actions: List<PropertyValue>) : Set()
            data class Fail(val msg: String) : Set()
        }
        sealed class SetMode : Effect() {
            data class Skip2SetM2(val time: TimingBlock) : SetMode()

            data class Skip2SetM1(val time: TimingBlock) : SetMode()

            /**
             * 进入 外出设置
             */
            object Skip2SetGoOut : SetMode()
            data class StartSetStoveModeForWinterOrSummer(val mode: StoveMode) : SetMode()
        }

        /**
         * 初始化Mqtt
         */
        sealed class InitMqtt : Effect() {
            object Start : InitMqtt()
            object Complete : InitMqtt()
            data class Success(val msg: String) : InitMqtt()
            data class Fail(val msg: String) : InitMqtt()
        }

        sealed class Load : Effect() {
            /**
             * The StoveDevice in Start is nullable, so a receiver must handle null before using
             * it.
             */
            data class Start(val stoveDevice: StoveDevice?) : Load()
            object Complete : Load()
            data class Success(val msg: String) : Load()
            data class Fail(val msg: String) : Load()
        }
    }

    sealed class State : IntentViewModel.IState {}
}
