/*
 * Turns Intent values into two output flows: one uploads an image, the other loads user info. An
 * Upload intent writes the chosen path into the SavedStateHandle and then signals a conflated
 * channel. Each signal reads the current path once and runs the upload use case on it. A Load
 * intent signals a second conflated channel, and each signal runs the load use case with retries.
 * If the same flow has several collectors, each signal is received by only one of them, because
 * receiveAsFlow splits channel elements among collectors.
 */
package com.pelralia.ns.ui.mine.vm

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.UserInfoBean
import com.pelralia.ns.data.usecase.mine.LoadUserInfoParam
import com.pelralia.ns.data.usecase.mine.LoadUserInfoUseCase
import com.pelralia.ns.data.usecase.mine.UploadImgUseCase
import com.pelralia.ns.data.usecase.mine.fastExecute
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.take

class UserInfoViewModel(private val stateHandle: SavedStateHandle) :
    IntentViewModel<UserInfoViewModel.Intent>() {


    companion object {

        /**
         * 选中图片的 path
         */
        private const val PATH = "v_path"
    }


    /******************************************************************************
     * 选择图片
     ******************************************************************************/

    /**
     * 输入流
     */
    private val path = stateHandle.getLiveData<String>(PATH).asFlow()

    /**
     * CONFLATED keeps only the newest unhandled signal, so several uploads queued before the
     * collector catches up cause one run, which uses the most recently saved path.
     */
    private val trigger = Channel<Unit>(Channel.CONFLATED)

    private fun upload(path: String) {
        // The path is saved before the signal is sent, so when the signal is handled, take(1) sees
        // the new value.
        stateHandle[PATH] = path
        trigger.trySend(Unit)
    }

    private val mUploadImgUseCase = UploadImgUseCase()

    private val _uploadFlow = trigger.receiveAsFlow().flatMapConcat {
        // take(1) takes just the value current at that moment and then completes, so the path flow
        // finishes and the following flatMapConcat can start the upload.
        path.take(1)
    }.flatMapConcat {
        LogUtil.e("before $it", "useCase")
        // flatMapConcat finishes each upload flow before it handles the next path, so uploads
        // never overlap.
        mUploadImgUseCase.fastExecute(it)
    }

    /**
     * 输出流
     */
    val uploadFlow = _uploadFlow

    /******************************************************************************
     * 加载用户信息
     ******************************************************************************/

    /**
     * 输入流
     */
    private val loadUserInfoTrigger = Channel<Unit>(Channel.CONFLATED)

    private fun loadUserInfo() {
        // The launch is tied to viewModelScope, so a send that has not run yet is cancelled
        // together with the view model.
        viewModelScope.launch {
            loadUserInfoTrigger.send(Unit)
        }
    }

    private val mLoadUserInfoUseCase = LoadUserInfoUseCase()

    private val _loadUserInfoFlow = loadUserInfoTrigger.receiveAsFlow().flatMapConcat {
        // retry(3) collects the use-case flow again, up to three more times, when it throws; after
        // that the error reaches the collector of loadUserInfoFlow.
        mLoadUserInfoUseCase.invoke(LoadUserInfoParam()).retry(3)
    }

    /**
     * 输出流
     */
    val loadUserInfoFlow: Flow<ActionState<UserInfoBean>> = _loadUserInfoFlow

    sealed class Intent : IntentViewModel.IIntent {
        object Load : Intent()
        data class Upload(val path: String) : Intent()
    }

    override suspend fun handleIntent(intent: Intent) {
        when (intent) {
            is Intent.Load -> loadUserInfo()
            is Intent.Upload -> upload(intent.path)
        }
    }
}
