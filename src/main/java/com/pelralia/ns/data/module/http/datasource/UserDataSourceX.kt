/*
 * Declares the suspend API for account operations (verification codes, login, profile, passwords,
 * token refresh, MQTT info, account cancellation) and implements it in the companion object, so
 * callers use UserDataSourceX itself as the implementation. Each override forwards to a service
 * call and converts the response with parseBooleanX for yes/no results or parseDataX, usually
 * mapping data through toBean. Avatar upload uses a second service from its own provider.
 * Passwords are MD5-hashed before sending, except for login with origin set to true.
 */
package com.pelralia.ns.data.module.http.datasource

import com.pelralia.ns.data.model.MqttInfo
import com.pelralia.ns.data.model.UserBean
import com.pelralia.ns.data.model.UserInfoBean
import com.pelralia.ns.data.module.di.providers.UserServiceForDownloadProvider
import com.pelralia.ns.data.module.di.providers.UserServiceProvider
import com.pelralia.ns.data.module.http.parseBooleanX
import com.pelralia.ns.data.module.http.parseDataX
import com.pelralia.ns.data.module.http.resp.toBean
import com.pelralia.ns.data.module.http.service.UserService
import com.pelralia.ns.util.Md5Util
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

interface UserDataSourceX {

    suspend fun sendCode(phone: String): Boolean
    suspend fun validateCode(phone: String,code: String): UserBean?

    suspend fun userDetail(token: String): UserInfoBean
    suspend fun upload(token: String, file: File): Boolean
    suspend fun updateNickName(token: String, name: String): Boolean
    suspend fun setPassword(token: String, password: String): Boolean

    /**判断是否有设置密码*/
    suspend fun existsPassword(token: String): Boolean
    /**刷新token*/
    suspend fun refreshToken(token: String): String

    /**判断登录密码*/
    suspend fun existsUserPassword(token: String): Boolean
    /**登录*/
    suspend fun login(phone: String, password: String, origin: Boolean): UserBean
    suspend fun setUserPassword(token: String, password: String): Boolean

    /**获取Mqtt连接信息*/
    suspend fun registerMqtt(token: String): MqttInfo
    /**注销登录*/
    suspend fun cancelUser(token: String): Boolean

    suspend fun updatePhone(token: String,phone: String, code: String): Boolean

    /**
     * Because the companion implements the interface, UserDataSourceX is the single instance. Both
     * services come from provider delegates created with lazyGet.
     */
    companion object: UserDataSourceX{
        private val userService by UserServiceProvider.lazyGet()
        private val downService by UserServiceForDownloadProvider.lazyGet()

        override suspend fun sendCode(phone: String): Boolean =
            userService.sendCode("0", phone).parseBooleanX()

        /**
         * The service takes the code before the phone, the reverse of this method's parameter
         * order.
         */
        override suspend fun validateCode(phone: String, code: String) =
            userService.validateCode(code, phone).parseDataX { it.toBean() }

        override suspend fun userDetail(token: String) =
            userService.userDetail(token).parseDataX { it.toBean() }

        override suspend fun upload(token: String, file: File): Boolean {
            // The whole file becomes the request body with a multipart/form-data media type. It is
            // sent as part "file" under its own file name.
            val requestFile: RequestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("file", file.name, requestFile)
            return downService.uploadHead(token, part).parseBooleanX()
        }

        override suspend fun updateNickName(token: String, name: String): Boolean {
            return userService.updateNickName(token, name).parseBooleanX()
        }

        override suspend fun setPassword(token: String, password: String): Boolean {
            // If encodeMD5 returns null, an empty string is sent rather than throwing.
            val md5 = Md5Util.encodeMD5(password) ?: ""
            return userService.setPassword(token, md5).parseBooleanX()
        }

        override suspend fun existsPassword(token: String): Boolean {
            // Anything other than an explicit false counts as set, so null data gives true.
            return userService.existsPassword(token).parseDataX { it != false }
        }

        override suspend fun refreshToken(token: String): String {
            // A response with null data, or data without a token, yields an empty string.
            return userService.refreshToken(token).parseDataX { it?.token ?: "" }
        }

        override suspend fun existsUserPassword(token: String): Boolean {
            // Same rule as existsPassword (only false means absent), but on the login-password
            // endpoint.
            return userService.existsLoginPassword(token).parseDataX{ it != false }
        }

        override suspend fun login(phone: String, password: String, origin: Boolean): UserBean {
            // The elvis operator applies only to the else branch. With origin true the password is
            // sent as given; otherwise its MD5 is sent, or an empty string if hashing returns
            // null.
            val ret = if (origin) password else Md5Util.encodeMD5(password) ?: ""
            return userService.login(phone, ret).parseDataX { it.toBean() }
        }

        override suspend fun setUserPassword(token: String, password: String): Boolean {
            val md5 = Md5Util.encodeMD5(password) ?: ""
            // Hashed the same way as setPassword, but stored through the login-password endpoint.
            return userService.setLoginPassword(token, md5).parseBooleanX()
        }

        override suspend fun registerMqtt(token: String): MqttInfo {
            return userService.registerMqtt(token).parseDataX { it.toBean() }
        }

        override suspend fun cancelUser(token: String): Boolean {
            return userService.cancelUser(token).parseBooleanX()
        }

        override suspend fun updatePhone(token: String, phone: String, code: String): Boolean {
            // Unlike validateCode, the phone is passed before the code here.
            return userService.updatePhone(token, phone, code).parseBooleanX()
        }
    }
}
