/*
 * Uploads the image at the given path and refreshes user info only when the repository reports
 * success, then returns that result.
 */
package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.repository.UserRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope

/**
 *  用新的图片替代当前用户的图片
 */
class UploadImgUseCase : ActionStateUseCase<UploadImgParam, Boolean>(){

    override suspend fun ProducerScope<ActionState<Boolean>>.execute(
        parameters: UploadImgParam
    ): Boolean {
        val r = UserRepositoryX.flowUploadImg(parameters.path)
        // A false result skips the refresh.
        if(r){
           refreshUserInfo()
        }
        return r
    }
}
