/*
 * Sealed set of states, several carrying a bssid; Step subtypes also carry a level running from -2
 * for NaN up to 3 for P3, so steps can be compared by number.
 */
package com.pelralia.ns.data.module.socket

sealed class Status {
    object Idle: Status()
    data class PerTimeout(val bssid:String): Status()
    object WholeTimeout: Status()
    data class Success(val bssid:String, var code:String = "", var name:String = ""): Status()

    sealed class Step(val level:Int): Status() {
        object NaN: Step(-2)
        object Searching: Step(-1)
        object EspOk: Step(0)
        data class P1(val bssid:String): Step(1)
        data class P2(val bssid:String): Step(2)
        data class P3(val bssid:String, var code:String = "", var name:String = ""): Step(3)
    }
}
