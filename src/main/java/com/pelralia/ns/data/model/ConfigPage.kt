/*
 * Lists the configuration pages as singleton states, Init and SelectWifi.
 */
package com.pelralia.ns.data.model

sealed class ConfigPage {
    object Init : ConfigPage()
    object SelectWifi : ConfigPage()
}
