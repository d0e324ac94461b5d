package com.pelralia.ns.ui.device.stove.data

val GoOutData.checkHour: Int
    get() {
        // Zero or negative hours fall back to 8, matching the GoOutData default; for example, -1
        // gives 8.
        return if (hour <= 0) {
            8
        } else {
            hour
        }
    }

// GoOutModeSelectDialog reads checkHour through its getter name.
@JvmName("getCheckHourOf")
fun GoOutData.getCheckHour(): Int = checkHour
