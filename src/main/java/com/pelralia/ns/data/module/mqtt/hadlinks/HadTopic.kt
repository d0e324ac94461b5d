/*
 * Builds topic paths. For example, brand a, type b, ID c and category status give /a/b/c/status.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

object HadTopic {
    internal fun topic(
        brand: String,
        deviceType: String,
        deviceID: String,
        category: String
    ): String {
        return "/${brand}/${deviceType}/${deviceID}/$category"
    }
}
