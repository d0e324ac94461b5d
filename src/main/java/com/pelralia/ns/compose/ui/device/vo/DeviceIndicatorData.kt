package com.pelralia.ns.compose.ui.device.vo

enum class DeviceIndicatorData() {

    //四季恒温
    SiJiHenWen,

    //安心知识
    AnXinZhiShi,

    //火
    Flame,

}
