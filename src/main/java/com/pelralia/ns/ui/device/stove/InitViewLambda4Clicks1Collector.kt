package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveMode
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.wediget.StoveProgressBar
import kotlinx.coroutines.flow.FlowCollector

/**
 * 在已开启情况下,点击切换展示模式为左侧面板,设置模式切换为冬
 */
class InitViewLambda4Clicks1Collector<T>(
    private val downstream: FlowCollector<Unit>,
    private val view: View,
    private val activity: StoveActivity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The view must be a StoveProgressBar. Any other view makes this cast throw before
        // anything runs or is emitted.
        with(view as StoveProgressBar) {
            (activity.viewModel.deviceFlow.value.data as? StoveDevice)?.let { shardData ->
                with(activity) {
                    if (checkBeforeDoAction()) {
                        with(shardData.tslGetter()) {
                            // Acts only when the power state is 1 and the LEFT panel is not
                            // already shown, so repeated clicks do not rerun the animation.
                            if (tryGetPowerState() == 1
                                && _currentUiMode != StoveActivity.UiMode.LEFT
                            ) {
                                _currentUiMode = StoveActivity.UiMode.LEFT
                                _stoveMode = StoveMode.Winter
                                refreshUIModeAnimator(StoveActivity.UiMode.LEFT)
                                refreshActionTitle("clicks")
                            }
                        }
                    }
                }
            }
        }
        return downstream.emit(Unit)
    }

}
