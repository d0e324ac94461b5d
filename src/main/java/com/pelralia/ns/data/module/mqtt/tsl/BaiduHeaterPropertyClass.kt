/*
 * Lists the JSON keys that the BaiduHeaterProduct parser looks for, each paired with a Type that
 * sets how the value is read: Num through optInt, Str through optString, and Arr as a list of Int.
 * The enum is deprecated in favour of SelfHeaterPropertyClass.
 */
package com.pelralia.ns.data.module.mqtt.tsl

import com.pelralia.ns.data.module.mqtt.tsl.Type.Arr
import com.pelralia.ns.data.module.mqtt.tsl.Type.Num
import com.pelralia.ns.data.module.mqtt.tsl.Type.Str

@Deprecated("delete",ReplaceWith("SelfHeaterPropertyClass"))
enum class BaiduHeaterPropertyClass(override val key: String,override val type: Type)
    :PropertyClassInterface {
    Switch("switch",Num),
    ChildLock("childLock",Num),
    Temperature("temperature",Num),
    Eco("eco",Num),
    Repeat("repeat",Num),
    Flame("flame",Num),
    OutTemp("outTemp",Num),
    Volume("volume",Num),
    ErrorCode("errorCode",Num),
    Version("version",Str),
    Mac("mac",Str),
    Status("status",Str),
    Rssi("rssi",Num),
    SeniorError("seniorError",Arr),
    MiddleError("middleError",Arr),
    LowerError("lowerError",Arr),
    OTAUrl("otaUrl",Str),
    OTAResult("otaResult",Num)
}
