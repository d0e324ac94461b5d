/*
 * Closed hierarchy of singleton rules: four app kinds under App, plus Device and Web.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

sealed class Rule {
    sealed class App : Rule() {
        object Android : App()
        object Ios : App()
        object H5 : App()
        object Mini : App()
    }

    object Device : Rule()
    object Web : Rule()
}
