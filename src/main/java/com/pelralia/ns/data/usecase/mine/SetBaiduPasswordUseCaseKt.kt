package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.base.ActionState
import kotlinx.coroutines.flow.Flow

/**
 * 更新/设置百度云密码服务
 *
 * @receiver SetBaiduPasswordUseCase 快捷调用该用例，隐藏了该用例对应Params的创建
 * - 直接返回状态流
 * - 参考[invoke]
 * @param password String 设置的密码
 * @param together Boolean true 调用 [UserRepositoryX.setUserPassword]，false 调用 [UserRepositoryX.setPassword]
 * @return Flow<ActionState<Boolean>> 注意返回的是 Flow<ActionState<T>>
 */
fun SetBaiduPasswordUseCase.fastInvoke(
    password: String,
    together: Boolean
): Flow<ActionState<Boolean>> {
    // Builds the param without passing a token, so token is whatever TokenParam provides.
    return invoke(SetBaiduPasswordParam(password, together))
}
