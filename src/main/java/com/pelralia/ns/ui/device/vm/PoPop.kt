/*
 * Sealed set of kinds, each with a fixed priority; higher values rank higher.
 */
package com.pelralia.ns.ui.device.vm

/**
 *
 *此优先级根据app决定   int值越高优先级越高
 */
sealed class PoPop(val priority: Int) {

    data class Error(val msg: String, val codes: String,val baoyang:Boolean=false) : PoPop(2)
    object BuSHui : PoPop(1)
    object FangDong : PoPop(0)
    object NAN : PoPop(-1)
}
