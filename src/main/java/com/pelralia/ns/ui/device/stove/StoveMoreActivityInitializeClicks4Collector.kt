package com.pelralia.ns.ui.device.stove

import android.view.View

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.module.mqtt.debugPointForDeleteOffLineCheck

import kotlinx.coroutines.flow.FlowCollector

fun FlowCollector<Unit>.initializeClicks4(
    view: View,
    activity: StoveMoreActivity,
    productKey:String,
    device:Device
) = object : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // A true result blocks navigation and shows a toast instead.
        val check = debugPointForDeleteOffLineCheck({ false }, { !device.online })
        if(check) activity.toast("设备离线，无法操作")
        else UserSettingActivity.jump(activity,productKey)
        // Forwarded in both branches, so downstream sees every click whether or not the device was
        // reachable.
        this@initializeClicks4.emit(Unit)
    }
}
