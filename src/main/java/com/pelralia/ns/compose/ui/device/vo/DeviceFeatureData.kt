package com.pelralia.ns.compose.ui.device.vo

enum class DeviceFeatureData {

    //循环
    XunHuan,

    //四季恒温
    SiJiHenWen,

    //预约
    YuYue,

    Select,

}
