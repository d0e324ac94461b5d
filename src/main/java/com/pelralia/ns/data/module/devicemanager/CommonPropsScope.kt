/*
 * Reads device state from a map of property keys to PropertyValue and falls back to defaults when
 * an entry is missing, and also builds an OTA command message. The online and switch readers feed
 * toDeviceStatusCommon, which combines them into one of four status objects. The error readers
 * collect three severity lists and pick the most severe list that reports an error. The class is
 * open, so other scopes can extend it.
 */
package com.pelralia.ns.data.module.devicemanager

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.compose.ui.device.vo.DeviceStatus
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OffLineSwitchOn
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOff
import com.pelralia.ns.compose.ui.device.vo.OnLineSwitchOn
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.asInt
import com.pelralia.ns.data.model.asIntArray
import com.pelralia.ns.data.model.asString
import com.pelralia.ns.data.model.hasError
import com.pelralia.ns.data.module.mqtt.hadlinks.SetMQTTMessage
import com.pelralia.ns.data.module.mqtt.tsl.splus.ErrorType

open class CommonPropsScope : PropsScope {

    /**
     * A present value counts as online only when asInt() equals 1. The default applies only when
     * the key is absent or mapped to null.
     */
    fun Map<String, PropertyValue?>.isOnlineCommon(default: Boolean = false): Boolean {
        val onlineInfo = this[Props.Online.key]
        return onlineInfo?.let { it.asInt() == 1 } ?: default
    }

    /**
     * Uses the same rule as isOnlineCommon, applied to the switch key: 1 means on and any other
     * present value means off.
     */
    fun Map<String, PropertyValue?>.isSwitchOnCommon(default: Boolean = false): Boolean {
        val onlineInfo = this[Props.Switch.key]
        return onlineInfo?.let { it.asInt() == 1 } ?: default
    }

    fun Map<String, PropertyValue?>.tryGetTemperatureCommon(default: Int = 0): Int {
        // Falls back to default when the entry is missing or null.
        return this[Props.Temperature.key]?.asInt() ?: default
    }

    fun Map<String, PropertyValue?>.tryGetVersion(default: String = ""): String {
        return this[Props.Basic.Version.key]?.asString() ?: default
    }

    fun Map<String, PropertyValue?>.tryGetOTAResult(default: Boolean = false): Boolean {
        val ota = this[Props.Ota.OTAResult.key]
        return ota?.let { it.asInt() == 1 } ?: default
    }

    private fun Map<String, PropertyValue?>.tryGetErrorListForHeating(): Triple<List<Int>, List<Int>, List<Int>> {
        // Each missing severity list becomes an empty list, so callers always get three lists.
        val seniorError = this[Props.Error.SeniorError.key]?.asIntArray() ?: emptyList()
        val middleError = this[Props.Error.MiddleError.key]?.asIntArray() ?: emptyList()
        val lowerError = this[Props.Error.LowerError.key]?.asIntArray() ?: emptyList()
        return Triple(
            seniorError,
            middleError,
            lowerError
        )
    }

    fun Map<String, PropertyValue?>.tryGetErrorInfoForHeating(): Pair<ErrorType, List<Int>> {
        val (seniorError, middleError, lowerError) = this.tryGetErrorListForHeating()
        LogUtil.e("CommonPropsScope  = $seniorError $middleError $lowerError", "tryGetErrorInfoForHeating")
        // Severity order decides the result: senior beats middle, and middle beats lower. For
        // example, if both the middle and lower lists report errors, the result is Middle paired
        // with the middle list.
        return if (seniorError.hasError()) {
            LogUtil.e("CommonPropsScope seniorError = $seniorError", "tryGetErrorInfoForHeating")
            ErrorType.Senior to seniorError
        } else if (middleError.hasError()) {
            LogUtil.e("CommonPropsScope middleError = $middleError", "tryGetErrorInfoForHeating")
            ErrorType.Middle to middleError
        } else if (lowerError.hasError()) {
            LogUtil.e("CommonPropsScope lowerError = $lowerError", "tryGetErrorInfoForHeating")
            ErrorType.Lower to lowerError
        } else {
            LogUtil.e("CommonPropsScope else NAN", "tryGetErrorInfoForHeating")
            // None of the three lists reports an error, so the result is NAN with an empty list.
            ErrorType.NAN to emptyList()
        }
    }

    fun Map<String, PropertyValue?>.toDeviceStatusCommon(): DeviceStatus {
        // For example, online 1 with switch 0 gives OnLineSwitchOff. A map with neither key gives
        // OffLineSwitchOff, because both defaults are false.
        return if (isOnlineCommon()) {
            if (isSwitchOnCommon()) {
                OnLineSwitchOn
            } else {
                OnLineSwitchOff
            }
        } else {
            if (isSwitchOnCommon()) {
                OffLineSwitchOn
            } else {
                OffLineSwitchOff
            }
        }
    }

    /**
     * Builds a set message whose data map holds only the FOTA key, set to 1.
     */
    fun generateFOTAForDown(): SetMQTTMessage<Map<String, Any>> = SetMQTTMessage(
        data = mapOf<String, Any>(
            Props.Ota.FOTA.key to 1
        )
    )
}
