package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StoveClicksFlowLambda6(
    private val upstream: Flow<Unit>,
    private val view: View,
    private val activity: StoveActivity
) : Flow<Unit> {
  public override suspend fun collect(collector: FlowCollector<Unit>) {
    // Every collect re-subscribes upstream, passing values through the mode-switching collector
    // first.
    upstream.collect(StoveClicksCollectorLambda6(collector, view, activity))
  }
}
