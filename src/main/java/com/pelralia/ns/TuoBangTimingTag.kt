/*
 * Timing tag built on AutoTag(100).
 */
package com.pelralia.ns

import com.pelralia.ns.base.LogUtil

object TuoBangTimingTag : AutoTag(100) {
    override fun getLogTag(): String {
        return "_timing_"
    }

    override fun printLog(msgTag: String, msg: String) {
        super.printLog(msgTag, msg)
        // Only msg goes to LogUtil, under _timing_; msgTag is dropped.
        LogUtil.d(getLogTag(), msg)
    }

}
