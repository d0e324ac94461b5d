/*
 * Formats an Esptouch result's bssid and host address as one bracketed string.
 */
package com.pelralia.ns.data.model

import com.espressif.iot.esptouch.IEsptouchResult

val IEsptouchResult.print get() = "IEsptouchResult bssid:[${bssid}] address:[${inetAddress.hostAddress}]"
