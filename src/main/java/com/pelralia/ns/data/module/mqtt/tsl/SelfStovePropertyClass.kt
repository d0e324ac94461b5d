/*
 * Lists the stove properties SelfStoveProduct reads, pairing each constant with the exact,
 * case-sensitive JSON key it is looked up under and the Type that picks how its value is
 * converted.
 */
package com.pelralia.ns.data.module.mqtt.tsl

enum class SelfStovePropertyClass(override val key: String, override val type: Type) : PropertyClassInterface {
    StovePropertyPowerState("powerstate", Type.Num),
    StovePropertyChildLockOnOff("childLockOnOff", Type.Num),
    StovePropertyMode("mode", Type.Num),
    StovePropertyPressure("pressure", Type.Num),
    StovePropertyBathTemperature("bathTemperature", Type.Num),
    StovePropertyECOOnOff("ECOOnOff", Type.Num),
    StovePropertyFlameStatus("flameStatus", Type.Num),
    StovePropertyTemperature("temperature", Type.Num),
    StovePropertyWaterOutTemperature("waterOutTemperature", Type.Num),
    StovePropertyWaterFlow("waterFlow", Type.Num),
    /**
     * As a Str entry, faultRecord is stored as a StringProperty holding the reported text.
     */
    StovePropertyFaultRecord("faultRecord", Type.Str),
    StovePropertyHeatingSwitch("heatingSwitch", Type.Num),
    StovePropertyTargetTemperature("floorTemperature", Type.Num),
    StovePropertyFloorTemperature("targetTemperature", Type.Num),
    StovePropertyCurrentHeatingTemperature("CurrentHeatingTemperature", Type.Num),
    StovePropertyEnvTemperature("EnvTemperature", Type.Num),
    StovePropertyCycle("noneColdWater", Type.Num),
    /**
     * timingSetHour is the only Obj entry here, and it is stored only when the report holds a JSON
     * object for it.
     */
    StovePropertyTiming("timingSetHour", Type.Obj),
    StovePropertyGoOut("outModeTime", Type.Num),
    StovePropertyMaintenanceDuration("maintenanceDuration", Type.Num),
    StovePropertyTotalBurningTime("totalBurningTime", Type.Num),
    StovePropertyHeatingMode("heatingMode", Type.Num),
    StovePropertyHeatModeSwitch("heatModeSwitch", Type.Num),
    StovePropertyHeatWorkStatus("workstatus", Type.Num),


    Version("Version", Type.Str),
    WiFiRSSI("WiFiRSSI", Type.Num),
    /**
     * parseOnLine looks up this constant and treats an integer 1 as online.
     */
    online("online", Type.Num),
    OTAUrl("otaUrl", Type.Str),
    OTAResult("otaResult", Type.Num),
}
