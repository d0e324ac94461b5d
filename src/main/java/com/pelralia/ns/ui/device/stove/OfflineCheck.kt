/*
 * Boolean callback that returns true exactly when the activity's pre-action check fails.
 */
package com.pelralia.ns.ui.device.stove

internal class OfflineCheck(private val activity: StoveAdvanceActivity) : () -> Boolean {

    override fun invoke(): Boolean = !activity.checkBeforeDoAction()
}
