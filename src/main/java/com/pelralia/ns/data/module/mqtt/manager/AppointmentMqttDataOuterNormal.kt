package com.pelralia.ns.data.module.mqtt.manager

/**
 * "time": [
 *                                   0,//长度为7个
 *                                   0,
 *                                   0,
 *                                   0,
 *                                   0,
 *                                   5380,
 *                                   4108,
 *                                   1,
 *                                   0,
 *                                   5905,
 *                                   9282,
 *                                   1,
 *                                   0,
 *                                   18053,
 *                                   10033,
 *                                   1,
 *                                   0,
 *                                   0,
 *                                   0
 *                             ],
 *
 *                             参数描述
 * 时间预约数据key位cmps，对应的value位整形数组，每5个为一组进行解析，具体解析规则如下：
 * 数组[0]:id，值位任意
 * 数组[1]:开始时间(起始h<<8 | 起始m)。开始位置开始8bit得到h，低8bit位得到m
 * 数组[2]:结束时间(结束h<<8 | 结束m)。开始位置开始8bit得到h，低8bit位得到m
 * 数组[3]:开关(0-关闭，1-打开)
 * 数组[4]:周期(0-非周期，1-周期)
 */
data class AppointmentMqttDataOuterNormal(
    val time: AppointmentMqttDataInnerOperate,
) {
}
