/*
 * Connects the app to the JPush SDK: it sets up the SDK, binds or clears this device's push alias,
 * and turns notification taps into device screens. init starts the SDK and the alias helper.
 * setTag and stop bind or clear the alias and resume or stop push; each call takes the next value
 * of the shared sequence counter. handleMessage parses the notification's extras JSON into a
 * Device and opens that device.
 */
package com.pelralia.ns.data.module.jpush

import android.content.Context

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage

import com.pelralia.ns.App
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.module.mqtt.data.ProductFrom
import com.pelralia.ns.ui.device.DeviceFragment
import com.google.gson.Gson

object JPushHolder {

    // Sequence number passed to each JPush alias operation
    private var sequence = 0

    fun init(context: Context) {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(context)
        TagAliasOperatorHelper.getInstance().init(context)
    }

    fun setTag(context: Context, tag: String) {
        logger(">>>>>> setTag:[$tag]")
        // An empty tag deletes the alias and stops push. Any other tag becomes the alias, and push
        // is resumed so that an earlier stop does not leave delivery off.
        if (tag.isEmpty()) {
            JPushInterface.deleteAlias(context, sequence++)
            JPushInterface.stopPush(context)
        } else {
            JPushInterface.setAlias(context, sequence++, tag)
            JPushInterface.resumePush(context)
        }
    }

    fun stop(context: Context) {
        // This is setTag with an empty tag, so the alias is deleted and push is stopped.
        setTag(context, "")
    }

    private val gson: Gson by lazy {
        Gson()
    }

    @JvmStatic
    fun handleMessage(context: Context?, msg: NotificationMessage?) {
        logger(msg?.toString() ?: "")
        // Failures from parsing the extras or from the jump are caught and their stack traces
        // printed, so a bad payload does not throw out of handleMessage.
        kotlin.runCatching {

            val device = gson.fromJson(
                msg?.notificationExtras ?: "",
                DeviceMsg::class.java
            )

            // This uses App.CONTEXT, not the context passed in, so a null context still reaches
            // the jump.
            DeviceFragment.jump2Device(
                App.CONTEXT,
                device.toDevice(),
                true
            )
        }.onFailure {
            it.printStackTrace()
        }
    }

    private data class DeviceMsg(
        val deviceId: String? = null, val mac: String? = null,
        val code: String? = null, val type: String?
    )

    private fun DeviceMsg.toDevice(): Device {
        return Device(
            deviceId = this.deviceId ?: "",
            mac = this.mac ?: "",
            from = if (this.type == AppType.HeatingStove.strValue) ProductFrom.From.Self else ProductFrom.From.Baidu,
            type = AppType.from(this.type, this.code ?: "", "DeviceMsg::toDevice").value,
            code = this.code ?: "",
            // The push extras carry no product details, so these stay empty.
            property = "", version = "", notice = 0, noticeText = "", repeatType = 0,
        )
    }

    private fun logger(msg: String) {
        LogUtil.i(msg, "JPUSH_")
    }
}
