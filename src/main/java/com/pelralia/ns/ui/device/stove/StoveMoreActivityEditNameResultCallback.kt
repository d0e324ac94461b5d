/*
 * Singleton activity-result callback that ignores the returned ActivityResult and only passes two
 * fixed strings to LogUtil.e.
 */
package com.pelralia.ns.ui.device.stove

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import com.pelralia.ns.base.LogUtil

object StoveMoreActivityEditNameResultCallback : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        LogUtil.e("cccc", "cccccx")
    }
}
