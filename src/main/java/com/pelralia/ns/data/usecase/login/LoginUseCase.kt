/*
 * Logs a user in by verification code or by password, once the user-agreement check has passed.
 * Each path gets a UserBean from UserRepositoryX and uses its token to ask whether a password
 * exists. It returns a copy with isNeedSetPwd and isExistUser filled in. Before returning,
 * updateUserInternal stores the token, phone and user id in the shared UserHolder.
 */
package com.pelralia.ns.data.usecase.login

import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.BizException
import com.pelralia.ns.data.model.UserBean
import com.pelralia.ns.data.repository.UserRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope
import kotlin.jvm.JvmStatic

/**
 * 执行登录的逻辑
 *
 */
class LoginUseCase : ActionStateUseCase<LoginParam, UserBean>() {

    companion object {
        /**
         * Writes into the static UserHolder fields, which every later caller sees. The phone
         * number is stored as the user name.
         */
        @JvmStatic fun updateUserInternal(user: UserBean, phone:String) {
            UserHolder.sToken = user.token
            UserHolder.sUserName = phone
            UserHolder.sUserID = user.userID
        }
    }

    override suspend fun ProducerScope<ActionState<UserBean>>.execute(param: LoginParam): UserBean {
        val checkStatementValue = UserRepositoryX.checkStatementValue()
        // Failing here throws before any login request, so UserHolder is left untouched.
        if(!checkStatementValue){
            throw BizException(-1,"请查看用户协议和隐私政策")
        }
        if(!param.userLogin){
            ///验证码登录
            val bean = UserRepositoryX.login(param.phone,param.code)
            val hasSetPwd = UserRepositoryX.existsUserPassword(bean.token)
            val needSetPwd = !hasSetPwd
            // When existsUserPassword is false, a second check, existsPassword, decides
            // isNeedSetPwd, and the user is marked existing. Otherwise the result is
            // isNeedSetPwd=false and isExistUser=false.
            return if(needSetPwd){
                //已经注册过的用户 也只需要看看他是否有密码
                val hasSetPwd1 = UserRepositoryX.existsPassword(bean.token)
                val needSetPwd1 = !hasSetPwd1
                bean.copy(isNeedSetPwd = needSetPwd1,isExistUser = true).apply {
                    // This passes the original bean rather than the copy. The token and userID are
                    // the same either way, since copy changes only the two flags.
                    updateUserInternal(bean,param.phone)
                }
            }else{
                bean.copy(isNeedSetPwd = false,isExistUser = false).apply {
                    updateUserInternal(bean,param.phone)
                }
            }
        }else{
            //密码登录
            val bean = UserRepositoryX.loginWithPassword(param.phone,param.code)

            //已经注册过的用户 也只需要看看他是否有密码
            val hasSetPwd = UserRepositoryX.existsPassword(bean.token)
            val needSetPwd = !hasSetPwd
            // Password login always marks the user as existing, and isNeedSetPwd comes only from
            // existsPassword.
            return bean.copy(isNeedSetPwd = needSetPwd,isExistUser = true).apply {
                updateUserInternal(bean,param.phone)
            }
        }
    }
}
