/*
 * Turns each upgrade state into an integer flag and passes it on: 1 when the state's otaData is an
 * Upgrade, and 0 otherwise.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract.State.UpgradeState

import kotlinx.coroutines.flow.FlowCollector

class OtaStateCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<UpgradeState?> {

    override suspend fun emit(value: UpgradeState?) {
       collector.emit(when( value?.otaData ){
           is OtaData.Latest ->{
               0
           }
           is OtaData.Upgrade ->{
               1
           }
           // This branch covers both a null state and a state whose otaData is null.
           null ->{
               0
           }
       })
    }
}
