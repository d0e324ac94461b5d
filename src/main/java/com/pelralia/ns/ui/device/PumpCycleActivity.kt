package com.pelralia.ns.ui.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.CheckBox
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.checks
import com.pelralia.ns.base.consumeWhenResumed
import com.pelralia.ns.base.getDisplayMsg
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The circulation page the water heater panel's clock button opens (the button shows only for
 * cycle-compatible devices): the current device's cycle, switched through its repeat property.
 */
class PumpCycleActivity(resId: Int = R.layout.activity_pump_cycle) : BaseActivity(resId) {

    companion object {
        fun jump(context: Context) {
            if (context is Activity) {
                context.startActivity(Intent(context, PumpCycleActivity::class.java))
            } else {
                Intent(context, PumpCycleActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(this)
                }
            }
        }
    }

    override fun initialize() {
        super.initialize()

        initTitles { text = "循环" }

        val cycle = findViewById<CheckBox>(R.id.cb_cycle)
        cycle.checks().onEach {
            // Only touches send; the subscription below sets isChecked too. The panel's checks
            // (offline, off, fault, child lock) apply here as well.
            if (!cycle.isPressed) return@onEach
            if (DevicePanelProduct02Activity.checkBeforeSet()) {
                cycle.isChecked = !it
            } else {
                CurrentDeviceManager.setProperty(IntProperty(SelfHeaterPropertyClass.Repeat.key, if (it) 1 else 0))
            }
        }.launchIn(lifecycleScope)

        CurrentDeviceManager.currentDevice.flowWithLifecycle(lifecycle).onEach { dev ->
            val detail = dev.detail ?: return@onEach
            cycle.isChecked = detail.cycle
            cycle.isEnabled = detail.switch && detail.status
        }.launchIn(lifecycleScope)

        CurrentDeviceManager.setPropertyFlow.consumeWhenResumed(this) {
            onFail { toast(it.getDisplayMsg()) }
        }
    }
}
