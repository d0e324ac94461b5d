package com.pelralia.ns.data.model

/**封装 设备操作的异常信息*/
class DeviceOperationException(
    code: Int,
    message: String,
) : MyException(code, message)
