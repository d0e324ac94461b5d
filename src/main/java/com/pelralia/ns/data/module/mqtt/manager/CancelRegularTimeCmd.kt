/*
 * Supplies the fixed command string cancelRegularTime as an OtherCmd singleton.
 */
package com.pelralia.ns.data.module.mqtt.manager

import com.pelralia.ns.data.module.mqtt.hadlinks.OtherCmd

object CancelRegularTimeCmd : OtherCmd() {
    override val cmd: String
        get() = "cancelRegularTime"
}
