/*
 * Decides whether a reading should raise an alarm by comparing it with cached readings for the
 * same device in UserHolder.sLastErrorAlertTime. canAlert filters that cache by device and alarms
 * if any cached entry passes one of two private rules, chosen by elect.
 */
package com.pelralia.ns.data.model

import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.LogUtil

/**
 * type 原始数据
 * sLastErrorAlertTime 缓存的错误信息容器
 */

/**
 * 错误信息当前全局缓存的数据中是否需要报警
 */
fun AlertErrorInfo.canAlert(elect: Boolean = false): Boolean {
    return UserHolder.sLastErrorAlertTime.let {
        val list = it.filter { alertErrorInfo ->
            return@filter (alertErrorInfo.device == this.device)
        }
        LogUtil.i("size =${list.size} : list=$list", "canAlert")
        // With no history for this device, the reading alarms unless it is normal (-1).
        if (list.isEmpty()) {
            return@let type != -1
        }
        return list.any { old ->
            LogUtil.i("--->canAlertVsOld:${this.canAlertVsOld(old)}", "canAlert")
            if (elect) this.canAlertVsOldElect(old) else this.canAlertVsOld(old)
        }
    }
}

/**
 * 当前错误信息缓存的数据中是否需要报警
 *
 */
private fun AlertErrorInfo.canAlertVsOld(old: AlertErrorInfo): Boolean {
    // Example: old type 3 and new type 1 with a different value 25 hours later alarms, while a
    // 23-hour gap does not.
    LogUtil.i("--->AlertErrorInfo:${this}" + " old:" + old, "canAlert")
    /**
     * 新信息为正常(-1)时不报警
     */
    return type != -1 && (old.type == -1 || (this.type < old.type && this.value != old.value && this.time - old.time > AlertErrorInfo.TIME))
}

/**
 * 只有原来是旧的无报警或者距离上一次报警时间超过24小时才报警
 */
private fun AlertErrorInfo.canAlertVsOldElect(old: AlertErrorInfo): Boolean {
    /**
     * 新信息为正常(-1)时不报警
     */
    return type != -1 && (old.type == -1 || (this.time - old.time > AlertErrorInfo.TIME))
}
