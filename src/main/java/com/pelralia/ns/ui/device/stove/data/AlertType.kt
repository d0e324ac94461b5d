/*
 * Closed set of alert states: two singletons with no data, and four cases that each carry a
 * message and an Int value, one of them adding a maintenance figure.
 */
package com.pelralia.ns.ui.device.stove.data

sealed class AlertType {

    object Normal : AlertType()

    object Shutdown : AlertType()

    class FangDong(
        val msg: String,
        val value: Int,
    ) : AlertType()

    class ShuiYa(
        val msg: String,
        val value: Int,
    ) : AlertType()

    class BaoYang(
        val msg: String,
        val value: Int,
        val maintenance: Int,
    ) : AlertType()

    class ErrorCode(
        val msg: String,
        val value: Int
    ) : AlertType()
}
