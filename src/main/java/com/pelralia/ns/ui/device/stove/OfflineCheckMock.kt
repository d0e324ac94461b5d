/*
 * Boolean callback that always returns false, whatever the activity or device state.
 */
package com.pelralia.ns.ui.device.stove

internal object OfflineCheckMock : () -> Boolean {
    override fun invoke(): Boolean = false
}
