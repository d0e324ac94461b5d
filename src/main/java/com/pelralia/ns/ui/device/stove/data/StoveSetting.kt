/*
 * Holds a device's name, its raw out-mode time and its timing schedule. toString prints all three
 * fields.
 */
package com.pelralia.ns.ui.device.stove.data

class StoveSetting(
        val deviceName:String,
        val _outModeTime:Int,
        val timingSetHour:Timing
        ) {

        override fun toString(): String {
                return "deviceName=${deviceName} ,_outModeTime=${_outModeTime} "+
                        ",timingSetHour=${timingSetHour}";
        }
}
