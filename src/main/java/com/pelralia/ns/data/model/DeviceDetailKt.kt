/*
 * Picks the error to show from a DeviceDetail's three error lists, checking senior, then middle,
 * then lower, and yields ERROR_NAN when no list holds a non-zero value.
 */
@file:JvmName("DeviceDetailKt")

package com.pelralia.ns.data.model

const val ERROR_NAN = -1

fun DeviceDetail.getAppointment() = isOpened(appointmentList)

fun DeviceDetail.hasSeniorError() = seniorError.any { it != 0 }

fun DeviceDetail.hasMiddleError() = middleError.any { it != 0 }

fun DeviceDetail.hasLowerError() = lowerError.any { it != 0 }

fun DeviceDetail.handleError(): Int {
    val errorCode = when {
        // Only the first item of the chosen list counts: seniorError [0, 5] takes this branch yet
        // parses to ERROR_NAN, and the lower lists are never checked.
        hasSeniorError() -> seniorError.parseError()
        hasMiddleError() -> middleError.parseError()
        hasLowerError() -> lowerError.parseError()
        else -> ERROR_NAN
    }
    return errorCode.takeIf { it != 0 } ?: ERROR_NAN
}

fun List<Int>.parseError() = if (isEmpty() || this[0] == 0) ERROR_NAN else this[0]

fun List<Int>.hasError() = any { it != 0 }

/**
 * 处理错误类型
 * @return 0: 高级错误
 *          1: 中级错误
 *          2: 初级错误
 *         -1: 无错误
 */
fun DeviceDetail.handleErrorType() = when {
    hasSeniorError() -> 0
    hasMiddleError() -> 1
    hasLowerError() -> 2
    else -> -1
}

/**
 * The fault's name as the error screen titles it ("故障代码N"); null when there is no fault.
 */
fun DeviceDetail.handleErrorName(): String? {
    val errorCode = handleError()
    // Example: seniorError [7] gives "故障代码7".
    return if (errorCode < 0) null else "故障代码$errorCode"
}
