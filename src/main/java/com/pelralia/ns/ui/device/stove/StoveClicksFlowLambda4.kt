package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StoveClicksFlowLambda4(
    private val upstream: Flow<Unit>,
    private val view: View,
    private val activity: StoveActivity
) : Flow<Unit> {
  /**
   * Every collect subscribes upstream afresh, wrapping the collector in
   * StoveClicksCollectorLambda4.
   */
  public override suspend fun collect(collector: FlowCollector<Unit>) {
    upstream.collect(StoveClicksCollectorLambda4(collector, view, activity))
  }
}
