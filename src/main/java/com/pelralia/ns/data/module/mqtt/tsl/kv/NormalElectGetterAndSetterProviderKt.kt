/*
 * Adds status checks to any ElectGetterAndSetterProvider, each written as a pair of overloads that
 * read either a property map or a StoveDevice. Every check first tests whether the receiver is a
 * NormalElectGetterAndSetterProvider and returns false for any other provider. Otherwise it reads
 * WorkStatus or WorkMode through that provider and compares the int with ElectHeaterPropertyClass
 * constants. The file-level Suppress silences the unchecked-cast warnings raised by the map
 * overloads.
 */
@file:Suppress("UNCHECKED_CAST")

package com.pelralia.ns.data.module.mqtt.tsl.kv

import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface
import com.pelralia.ns.ui.device.stove.data.StoveDevice

/**
 * The && short-circuits, so the cast and lookup run only after the is-check has smart-cast the
 * receiver. The map cast is unchecked because generics are erased, so its keys are assumed to be
 * ElectHeaterPropertyClass without any runtime test.
 */
fun <T : PropertyClassInterface> ElectGetterAndSetterProvider<out T>.isYuyue(
    map: Map<T, PropertyValue>
) = this is NormalElectGetterAndSetterProvider &&
        with(this.tryGetWorkStatusFromProperties(map as Map<ElectHeaterPropertyClass, PropertyValue>)) {
            // Inside with, this is the WorkStatus int, not the provider. Any of the three YuYue
            // values counts, and a missing WorkStatus reaches this comparison as 0.
            this == ElectHeaterPropertyClass.WorkStatusValue.YuYue.value
                    || this == ElectHeaterPropertyClass.WorkStatusValue.YuYueAndJiaRe.value
                    || this == ElectHeaterPropertyClass.WorkStatusValue.YuYueAndBaoWen.value
        }

fun <T : PropertyClassInterface> ElectGetterAndSetterProvider<out T>.isHeating(
    map: Map<T, PropertyValue>
) = this is NormalElectGetterAndSetterProvider &&
        with(this.tryGetWorkStatusFromProperties(map as Map<ElectHeaterPropertyClass, PropertyValue>)) {
            // Only JiaRe and YuYueAndJiaRe count here, so a status of YuYueAndBaoWen makes isYuyue
            // true but isHeating false.
            this == ElectHeaterPropertyClass.WorkStatusValue.JiaRe.value
                    || this == ElectHeaterPropertyClass.WorkStatusValue.YuYueAndJiaRe.value
        }

/**
 * Tests WorkMode rather than WorkStatus, comparing it with M4_SuRe; a missing WorkMode is compared
 * as 0.
 */
fun <T : PropertyClassInterface> ElectGetterAndSetterProvider<out T>.isSuRe(
    map: Map<T, PropertyValue>
) = this is NormalElectGetterAndSetterProvider &&
        this.tryGetWorkModeFromProperties(map as Map<ElectHeaterPropertyClass, PropertyValue>) ==
        ElectHeaterPropertyClass.WorkModeValue.M4_SuRe.value

fun <T : PropertyClassInterface> ElectGetterAndSetterProvider<out T>.isJieNeng(
    map: Map<T, PropertyValue>
) = this is NormalElectGetterAndSetterProvider &&
        this.tryGetWorkModeFromProperties(map as Map<ElectHeaterPropertyClass, PropertyValue>) ==
        ElectHeaterPropertyClass.WorkModeValue.M2_JieNeng.value

/**
 * The StoveDevice overloads repeat the map versions but read through tryGetWorkStatus and
 * tryGetWorkMode on the device's own properties, so they need no cast.
 */
fun <T : PropertyClassInterface> ElectGetterAndSetterProvider<out T>.isYuyue(
    stoveDevice: StoveDevice
) = this is NormalElectGetterAndSetterProvider &&
        with(this.tryGetWorkStatus(stoveDevice)) {
            this == ElectHeaterPropertyClass.WorkStatusValue.YuYue.value
                    || this == ElectHeaterPropertyClass.WorkStatusValue.YuYueAndJiaRe.value
                    || this == ElectHeaterPropertyClass.WorkStatusValue.YuYueAndBaoWen.value
        }

fun <T : PropertyClassInterface> ElectGetterAndSetterProvider<out T>.isHeating(
    stoveDevice: StoveDevice
) = this is NormalElectGetterAndSetterProvider &&
        with(this.tryGetWorkStatus(stoveDevice)) {
            this == ElectHeaterPropertyClass.WorkStatusValue.JiaRe.value
                    || this == ElectHeaterPropertyClass.WorkStatusValue.YuYueAndJiaRe.value
        }

fun <T : PropertyClassInterface> ElectGetterAndSetterProvider<out T>.isSuRe(
    stoveDevice: StoveDevice
) = this is NormalElectGetterAndSetterProvider &&
        this.tryGetWorkMode(stoveDevice) ==
        ElectHeaterPropertyClass.WorkModeValue.M4_SuRe.value

/**
 * Same M2_JieNeng WorkMode test as the map isJieNeng, applied to the device's current properties.
 */
fun <T : PropertyClassInterface> ElectGetterAndSetterProvider<out T>.isJieNeng(
    stoveDevice: StoveDevice
) = this is NormalElectGetterAndSetterProvider &&
        this.tryGetWorkMode(stoveDevice) ==
        ElectHeaterPropertyClass.WorkModeValue.M2_JieNeng.value
