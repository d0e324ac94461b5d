package com.pelralia.ns.data.usecase.login

/**
 * 登录请求参数
 */
data class LoginParam(
    val phone:String, //手机号
    val code:String, //验证码 如果是密码登录 这个地方密码
    val userLogin:Boolean ///是否为密码登录
)
