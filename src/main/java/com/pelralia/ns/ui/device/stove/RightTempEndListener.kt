package com.pelralia.ns.ui.device.stove

import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.mvi.CurrentStoveDeviceX
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import com.pelralia.ns.wediget.StoveProgressBar

class RightTempEndListener(
    private val progress: Float,
    private val device: StoveDevice,
    private val pb: StoveProgressBar,
    private val activity: StoveActivity
) : (Int) -> Unit {
    override fun invoke(temp: Int) {
        CurrentStoveDeviceX.si("    --> onActionEndListener $progress ")
        val waterOutTemperatureUp = device.tslGetter().tryGetWaterOutTemperatureUpper()
        val waterOutTemperatureLow = device.tslGetter().tryGetWaterOutTemperatureFloor()
        // The bar runs from 0 to upper minus floor, so floor 30 and upper 80 give max 50.
        val maxInt = waterOutTemperatureUp - waterOutTemperatureLow
        pb.setMax(maxInt)
        //修正pb
        val pbProgress = temp - waterOutTemperatureLow
        val to =
            if (pbProgress < 0) 0 else if (temp >= waterOutTemperatureUp) maxInt else pbProgress
        CurrentStoveDeviceX.si("    --> onActionEndListener $to ")
        pb.setProgress(to)
        //修正文字
        activity.refreshRightTemp(waterOutTemperatureLow + to)
        // The unclamped temp is sent, not the clamped value shown.
        activity.viewModel.sendIntent(StoveContract.Intent.StartSet.StartSetTempRight(temp))
    }
}
