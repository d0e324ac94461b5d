package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.ui.WebActivity
import kotlinx.coroutines.flow.FlowCollector

class HelpClickCollector(
    private val collector: FlowCollector<Unit>,
    private val view: View,
    private val activity: StoveMoreActivity
) : FlowCollector<Unit> {
    /**
     * Opens the help page before passing the click downstream, so downstream collectors run after
     * navigation starts.
     */
    override suspend fun emit(value: Unit) {
        WebActivity.jumpForHelp(activity, activity.product)
        collector.emit(value)
    }
}
