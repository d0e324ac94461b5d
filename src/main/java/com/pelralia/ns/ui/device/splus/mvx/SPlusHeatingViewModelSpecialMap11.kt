/*
 * Turns each upstream device into its UI status plus a fixed, ordered list of four bottom actions:
 * XunHuan, SiJiHenWen, YuYue and SelectAll. Their values are read through the provider of
 * DeviceStore.current. Every action carries the same status and an enabled flag of true. A null
 * device emits null without touching the provider.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.data.model.isOpenedExt
import com.pelralia.ns.data.module.mqtt.tsl.splus.NormalSPlusElectGetterAndSetterProvider
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.splus.vo.SPlusBottomAction
import com.pelralia.ns.ui.device.splus.vo.SPlusDeviceFeature
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SPlusHeatingViewModelSpecialMap11(
    private val flow:Flow<StoveDevice?>
) : Flow<Pair<UiStatus,List<SPlusBottomAction>>?>  {
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, List<SPlusBottomAction>>?>) {
        flow.collect { device ->
            val data = device?.let {
                val uiStatus = device.getUiStatus()
                // Precondition: when a non-null device arrives, DeviceStore.current.provider must
                // be a NormalSPlusElectGetterAndSetterProvider. Otherwise this cast throws, and
                // nothing here catches it, so collection ends.
                val p = DeviceStore.current.provider as NormalSPlusElectGetterAndSetterProvider
                val siJiHengWen = p.tryGetSiJiHengWen(it)
                val xunHuan = p.tryGetCycle(it)
                // YuYue receives only the appointment's opened state through isOpenedExt, not the
                // appointment value itself.
                val pre = p.tryGetAppointment(it).isOpenedExt
                uiStatus to listOf(
                    SPlusBottomAction(
                        SPlusDeviceFeature.XunHuan(
                            xunHuan
                        ), uiStatus, true
                    ),
                    SPlusBottomAction(
                        SPlusDeviceFeature.SiJiHenWen(
                            siJiHengWen
                        ), uiStatus, true
                    ),
                    SPlusBottomAction(
                        SPlusDeviceFeature.YuYue(
                            pre

                        ), uiStatus,
                        true
                    ),
                    SPlusBottomAction(
                        SPlusDeviceFeature.SelectAll(
                            true
                        ), uiStatus, true
                    )
                )
            }
            collector.emit(data)
        }
    }
}
