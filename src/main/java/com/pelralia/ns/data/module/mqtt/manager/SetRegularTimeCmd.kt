/*
 * Supplies the command string that SetRegularTimeMQTTMessage sends as its cmd.
 */
package com.pelralia.ns.data.module.mqtt.manager

import com.pelralia.ns.data.module.mqtt.hadlinks.OtherCmd

object SetRegularTimeCmd : OtherCmd() {
    override val cmd: String
        get() = "setRegularTime"
}
