/*
 * Works out whether a stove device is online and powered, then folds that pair into a UiStatus.
 * onLineAndPower picks how to read power for each product: through the DeviceStore provider for
 * the electric and S-plus heaters, or through the TSL getter for self-stoves. uiStatus passes its
 * result through debugPointForDevicePowerOn. Both properties throw for unsupported products, but a
 * null device goes straight to OffLine.
 */
package com.pelralia.ns.ui.device.elect.vo

import com.pelralia.ns.data.model.Online
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.debugPointForDevicePowerOn
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter

/**
 * First is online and second is power on. Online is true if the device reports Online.On, and only
 * otherwise are the properties parsed.
 */
val StoveDevice.onLineAndPower: Pair<Boolean, Boolean>
    get() {
        return when (val product = device.parseProduct()) {
            ElectHeaterProduct -> {
                // 设备上报在线时直接视为在线，否则从属性中解析
                val online = device.onLine == Online.On || product.parseOnLine(properties)

                // Reads the provider of whatever store is current when the getter runs, so the
                // result follows DeviceStore.current.
                val provider = DeviceStore.current.provider
                val power = provider.tryGetSwitch(this)

                online to power
            }

            SelfStoveTuoBangProduct, SelfStoveProduct -> {
                val online = device.onLine == Online.On || product.parseOnLine(properties)
                val power = tslGetter().tryGetPowerStateBooleanValue()

                online to power
            }

            SPlusHeaterProduct -> {
                val online = device.onLine == Online.On || product.parseOnLine(properties)

                val provider = DeviceStore.current.provider
                val power = provider.tryGetSwitch(this)

                online to power
            }

            else -> {
                // error() throws IllegalStateException, so callers must pass only supported
                // products.
                error("不支持")
            }
        }
    }

val StoveDevice?.uiStatus: UiStatus
    get() {
        // A null device returns OffLine before any product check, so it never throws.
        val stove = this ?: return UiStatus.OffLine

        // The first lambda supplies PowerOn, and debugPointForDevicePowerOn decides whether that
        // value or the block's result is returned.
        return debugPointForDevicePowerOn({ UiStatus.PowerOn }) {
            when (stove.device.parseProduct()) {
                ElectHeaterProduct -> {
                    // Each onLineAndPower access runs its getter again, so first and second come
                    // from separate reads.
                    val online = stove.onLineAndPower.first
                    val power = stove.onLineAndPower.second
                    // Offline wins over power: online false with power true gives OffLine, and
                    // online true with power false gives PowerOff.
                    when {
                        online && power -> UiStatus.PowerOn
                        online -> UiStatus.PowerOff
                        else -> UiStatus.OffLine
                    }
                }
                SelfStoveTuoBangProduct, SelfStoveProduct -> {
                    val online = stove.onLineAndPower.first
                    val power = stove.onLineAndPower.second
                    when {
                        online && power -> UiStatus.PowerOn
                        online -> UiStatus.PowerOff
                        else -> UiStatus.OffLine
                    }
                }
                SPlusHeaterProduct -> {
                    val online = stove.onLineAndPower.first
                    val power = stove.onLineAndPower.second
                    when {
                        online && power -> UiStatus.PowerOn
                        online -> UiStatus.PowerOff
                        else -> UiStatus.OffLine
                    }
                }
                else -> error("不支持")
            }
        }
    }

// Callers read the two properties above through their getter names, both as extensions and in static form.
@JvmName("getUiStatusExt")
fun StoveDevice?.getUiStatus(): UiStatus = uiStatus

@JvmName("getUiStatusOf")
fun getUiStatus(device: StoveDevice?): UiStatus = device.uiStatus

@JvmName("getOnLineAndPowerExt")
fun StoveDevice.getOnLineAndPower(): Pair<Boolean, Boolean> = onLineAndPower

@JvmName("getOnLineAndPowerOf")
fun getOnLineAndPower(device: StoveDevice): Pair<Boolean, Boolean> = device.onLineAndPower
