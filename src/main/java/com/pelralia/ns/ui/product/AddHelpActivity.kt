/*
 * Shows the help screen with its title set, and gives callers one launcher that works from either
 * an Activity or any other Context.
 */
package com.pelralia.ns.ui.product

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.LayoutRes
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.ui.common.initTitles

class AddHelpActivity(@LayoutRes resId: Int = R.layout.activity_add_help) : BaseActivity(resId) {
    override fun initialize() {
        super.initialize()
        initTitles {
            text = "查看帮助"
        }
    }

    companion object {
        fun jump(context: Context) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK
            // because there is no existing task to join; an Activity can start it directly.
            if (context is Activity) {
                context.startActivity(Intent(context, AddHelpActivity::class.java))
            } else {
                val intent = Intent(context, AddHelpActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}
