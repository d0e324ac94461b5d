package com.pelralia.ns.ui.device

/**
 * 设备特征
 * 如果想增加别的特征，可以在这里增加枚举值
 */
enum class Characteristic {
//    儿童锁
    ChildLock,

//  环保预热
    Eco,

//  重播功能
    Repeat,

//    禅涯模式
    ZenYa
}
