/*
 * Shows a help page titled for recognising 2.4G Wi-Fi; its content comes from its layout, and
 * callers open it through jump().
 */
package com.pelralia.ns.ui.product

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.LayoutRes
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.ui.common.initTitles

class WiFiHelpActivity @JvmOverloads constructor(
    @LayoutRes resId: Int = R.layout.activity_wi_fi_help
) : BaseActivity(resId) {

    companion object {
        /**
         * An Activity starts it in its own task. Any other Context must add
         * FLAG_ACTIVITY_NEW_TASK, because Android requires a new task when an activity is started
         * from outside an activity.
         */
        fun jump(context: Context) {
            if (context is Activity) {
                context.startActivity(Intent(context, WiFiHelpActivity::class.java))
            } else {
                Intent(context, WiFiHelpActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.let {
                    context.startActivity(it)
                }
            }
        }
    }

    override fun initialize() {
        super.initialize()
        initTitles {
            text = "如何识别2.4G WiFi"
        }
    }
}
