package com.pelralia.ns.data.module.mqtt

/**
 * 已弃用的百度 MQTT 主题协议
 */
@Deprecated("baidu deleted.")
class Protocols {

    companion object {
        private const val PREFIX_TOPIC = "\$baidu/iot/general/"

        fun topic(mac: String): String = "\$baidu/iot/shadow/$mac/update"

        fun checkTopic(topic: String): Boolean {
            return topic.startsWith(PREFIX_TOPIC)
        }

        /**
         * substringAfter returns the whole topic when the prefix is missing, so call checkTopic
         * first.
         */
        fun parseDeviceMac(topic: String): String {
            return try {
                topic.substringAfter(PREFIX_TOPIC)
            } catch (e: Exception) {
                ""
            }
        }

    }

}
