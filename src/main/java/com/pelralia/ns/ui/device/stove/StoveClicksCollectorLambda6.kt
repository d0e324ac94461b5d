package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveMode
import com.pelralia.ns.ui.device.stove.data.tslGetter
import kotlinx.coroutines.flow.FlowCollector

class StoveClicksCollectorLambda6<T>(
    private val downstream: FlowCollector<Unit>,
    private val view: View,
    private val activity: StoveActivity
) : FlowCollector<T?> {
  public override suspend fun emit(value: T?) {
    if (activity.checkBeforeDoAction()) {
      val data = activity.viewModel.deviceFlow.value.data
      // The mode switch needs device data and a power state of 1; otherwise nothing changes.
      if (data != null && data.tslGetter().tryGetPowerState() == 1) {
        // Already RIGHT means repeat clicks skip the animator and title refresh.
        if (!(activity._currentUiMode == StoveActivity.UiMode.RIGHT)) {
          activity._currentUiMode = StoveActivity.UiMode.RIGHT
          activity._stoveMode = StoveMode.Summer
          activity.refreshUIModeAnimator(StoveActivity.UiMode.RIGHT)
          activity.refreshActionTitle("clicks")
        }
      }
    }
    // Runs on every click, even when the checks above fail.
    downstream.emit(Unit)
  }
}
