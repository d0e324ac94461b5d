/*
 * Declares the fixed set of device properties. Each object pairs a JSON key with a value Type and
 * an RW access mode, which defaults to ALL. Nested sealed groups collect related keys so callers
 * can match on a whole group. Arrays of these objects tell PropsParser which keys to read from a
 * payload.
 */
package com.pelralia.ns.data.module.devicemanager

import com.pelralia.ns.data.module.mqtt.tsl.Type

sealed class Props(val key: String, val type: Type, val rw: RW = RW.ALL) {
    sealed class Basic(key: String, type: Type, rw: RW = RW.ALL) : Props(key, type, rw) {
        object Mac : Basic("mac", Type.Str, RW.R)
        object Version : Basic("version", Type.Str, RW.R)
        object Status : Basic("status", Type.Str, RW.R)
    }

    object Online : Props("online", Type.Num, RW.R)

    sealed class Ota(key: String, type: Type, rw: RW = RW.ALL) : Props(key, type, rw) {
        /**
         * OTAUrl and FOTA are write-only, while OTAResult is read-only, so the outcome is read
         * back under its own key.
         */
        object OTAUrl : Ota("otaUrl", Type.Str, RW.W)
        object OTAResult : Ota("otaResult", Type.Num, RW.R)
        object FOTA : Ota("fota", Type.Num, RW.W)
    }

    object Switch : Props("switch", Type.Num, RW.ALL)
    object Time : Props("time", Type.Str, RW.ALL)

    sealed class Error(key: String, type: Type, rw: RW = RW.ALL) : Props(key, type, rw) {
        /**
         * ErrorCode is nested under Error but extends Props directly, so an is Props.Error check
         * does not match it; only the three Arr entries below do.
         */
        object ErrorCode : Props("errorCode", Type.Num, RW.ALL)
        object LowerError : Error("lowerError", Type.Arr, RW.R)
        object MiddleError : Error("middleError", Type.Arr, RW.R)
        object SeniorError : Error("seniorError", Type.Arr, RW.R)
    }

    object Rssi : Props("rssi", Type.Num, RW.R)
    object Repeat : Props("repeat", Type.Num, RW.ALL)

    object Eco : Props("eco", Type.Num, RW.ALL)
    object AutoSwitch : Props("autoSwitch", Type.Num, RW.ALL)

    object Temperature : Props("temperature", Type.Num, RW.ALL)
    object MaxTemp : Props("maxTemp", Type.Num, RW.ALL)
    object MinTemp : Props("minTemp", Type.Num, RW.ALL)
    object Volume : Props("volume", Type.Num, RW.ALL)


    object OutTemp : Props("outTemp", Type.Num, RW.ALL)


    object ChildLock : Props("childLock", Type.Num, RW.ALL)
    object Flame : Props("flame", Type.Num, RW.ALL)
}
