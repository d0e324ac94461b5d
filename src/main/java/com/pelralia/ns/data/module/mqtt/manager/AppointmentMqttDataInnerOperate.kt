package com.pelralia.ns.data.module.mqtt.manager

/**
 * "regularTime": [
 *  0,
 *  1,
 *  128,
 *  134,
 *  1,
 *  1
 * ],
 *
 * 接收 添加周期性预约 的预约明细数据，由2个整形数据组成。整形数组描述如下：
 * 数组[0]：预约的操作类型，0-标识删除，1-标识新增
 * 数组[1]：是一个数组，与时间预约数值一致，长度固定为5，每个值为单独的数值，0-月指令，1-日指令，2-时指令，3-分指令，4-秒指令
 *
 * 删除7:1
 */
class AppointmentMqttDataInnerOperate(
    val operate: Int,
    id: Long, //100以上
    startTime: Int,
    endTime: Int,
    open: Int,
    repeat: Int,
) :
    AppointmentMqttDataInner(
        id,
        startTime,
        endTime,
        open,
        repeat
    ) {

}
