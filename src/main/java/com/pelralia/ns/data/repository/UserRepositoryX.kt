/*
 * Declares the account operations (login by code or password, profile edits, password and phone
 * changes, token refresh, MQTT registration, account cancellation) as suspend calls, and supplies
 * one shared implementation in the companion object. Most calls pass straight through to
 * UserDataSourceX. Calls without a token parameter read the current token from UserHolder.sToken
 * when they run. existsPassword and checkStatementValue answer locally without calling the data
 * source.
 */
package com.pelralia.ns.data.repository

import com.pelralia.ns.AppHolder
import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.MqttInfo
import com.pelralia.ns.data.model.UserBean
import com.pelralia.ns.data.model.UserInfoBean
import com.pelralia.ns.data.module.http.datasource.UserDataSourceX
import java.io.File

interface UserRepositoryX {

    /**
     * 发送验证码
     * [phone] 用户手机号
     * 返回结果，true表明发送成功
     */
    suspend fun sendCode(phone: String): Boolean

    /**
     * 校验验证码
     * [phone] 用户手机号
     * [code] 验证码
     * 返回用户基础信息
     */
    suspend fun login(phone: String, code: String): UserBean

    /***
     * 用户密码登陆
     */
    suspend fun loginWithPassword(phone: String, password: String, origin: Boolean = false): UserBean

    /**
     * 加载用户基础信息
     */
    suspend fun loadUserInfo(): UserInfoBean

    /**
     * 上传头像
     * [path]头像文件的路径
     * 返回上传头像的结果
     */
    suspend fun flowUploadImg(path: String): Boolean

    /**
     * 修改用户昵称
     * [name] 用户昵称字符串
     * 返回更新结果 true更新成功
     */
    suspend fun updateNickName(name: String): Boolean

    /**
     * 用户更换Phone，此处需要传递更换后的手机号
     *
     * [token] 旧token
     *
     * [phone] 新phone
     * [code] 校验码
     * 返回更新结果 true 更新成功
     *
     */
    suspend fun updatePhone(token: String, phone: String, code: String): Boolean

    /**
     * 设置用户密码
     * [token]当前用户的Token
     * [password] 密码.
     * 返回更新结果 true 更新成功
     *
     */
    suspend fun setPassword(token: String, password: String): Boolean

    /**
     * Routes to UserDataSourceX.setUserPassword, a different data source call from the one
     * setPassword uses.
     */
    suspend fun setUserPassword(token: String, password: String): Boolean

    /**
     * 是否存在密码，始终返回true
     *
     */
    suspend fun existsPassword(token: String): Boolean

    /**
     * Unlike existsPassword, the companion answers this one by querying UserDataSourceX.
     */
    suspend fun existsUserPassword(token: String): Boolean

    /**
     * 刷新Token
     * [token]用户的token.
     *
     */
    suspend fun refreshToken(token: String): String

    /**
     * 校验用户声明的值
     */
    suspend fun checkStatementValue(): Boolean

    /***
     * 注册MQTT
     */
    suspend fun registerMqtt(token: String): MqttInfo

    /**
     * 注销当前用户
     * [token] 是当前用户的Token
     * 注销成功，返回true
     */
    suspend fun cancelUser(token: String): Boolean

    /**
     * Because the companion implements the interface, callers can use UserRepositoryX itself as
     * the repository, as in UserRepositoryX.login(phone, code), with no separate instance.
     */
    companion object : UserRepositoryX {

        override suspend fun sendCode(phone: String): Boolean = UserDataSourceX.sendCode(phone)

        override suspend fun login(phone: String, code: String): UserBean = UserDataSourceX.validateCode(phone, code)

        /**
         * The token is read from UserHolder at call time, so a login that has not yet stored a
         * token sends whatever UserHolder holds.
         */
        override suspend fun loadUserInfo(): UserInfoBean = UserDataSourceX.userDetail(UserHolder.sToken)

        override suspend fun flowUploadImg(path: String): Boolean {
            val file = File(path)
            //本地不存在直接false
            if (!file.exists()) return false

            return UserDataSourceX.upload(UserHolder.sToken, file)
        }

        override suspend fun updateNickName(name: String): Boolean =
            UserDataSourceX.updateNickName(UserHolder.sToken, name)

        /**
         * Uses the token passed by the caller rather than UserHolder.sToken.
         */
        override suspend fun updatePhone(token: String, phone: String, code: String): Boolean =
            UserDataSourceX.updatePhone(token, phone, code)

        override suspend fun setPassword(token: String, password: String): Boolean =
            UserDataSourceX.setPassword(token, password)

        override suspend fun existsPassword(token: String): Boolean {
            return true
        }

        override suspend fun refreshToken(token: String): String =
            UserDataSourceX.refreshToken(token)

        /**
         * Returns the flag held in AppHolder and makes no request.
         */
        override suspend fun checkStatementValue(): Boolean = AppHolder.sStatement

        override suspend fun registerMqtt(token: String): MqttInfo {
            return UserDataSourceX.registerMqtt(token)
        }

        override suspend fun cancelUser(token: String): Boolean = UserDataSourceX.cancelUser(token)

        override suspend fun existsUserPassword(token: String): Boolean =
            UserDataSourceX.existsUserPassword(token)

        /**
         * The default origin = false comes from the interface declaration, because an override
         * cannot declare its own defaults.
         */
        override suspend fun loginWithPassword(phone: String, password: String, origin: Boolean): UserBean =
            UserDataSourceX.login(phone, password, origin)

        override suspend fun setUserPassword(token: String, password: String): Boolean =
            UserDataSourceX.setUserPassword(token, password)

    }
}
