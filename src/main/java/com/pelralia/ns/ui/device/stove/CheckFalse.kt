/*
 * Boolean check that returns false on every call.
 */
package com.pelralia.ns.ui.device.stove

class CheckFalse : () -> Boolean {
    override operator fun invoke(): Boolean = false
}
