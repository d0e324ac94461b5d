package com.pelralia.ns.data.module.mqtt

/**
 * 已弃用的百度 MQTT 主题协议
 */
@Deprecated("baidu deleted.")
class Protocols {

    companion object {
        // The prefix of the subscribed topic below, so that its messages pass checkTopic
        private const val PREFIX_TOPIC = "\$baidu/iot/shadow/"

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
                topic.substringAfter(PREFIX_TOPIC).substringBefore("/")
            } catch (e: Exception) {
                ""
            }
        }

    }

}
