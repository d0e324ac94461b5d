package com.pelralia.ns.ui.device.stove

internal class InitView4Check2(private val activity: StoveAdvanceActivity) : () -> Boolean {

    /**
     * Negated, so true means checkBeforeDoAction returned false.
     */
    override fun invoke(): Boolean = !activity.checkBeforeDoAction()
}
