/*
 * Log tag object for BuguLoggerTag helpers, filed under the tag ota.
 */
package com.pelralia.ns

object StoveOtaUpgradeTag : BuguLoggerTag {

    override fun getLogTag(): String {
        return "ota"
    }

}
