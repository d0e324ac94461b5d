/*
 * Turns calls to loadUserInfo into runs of LoadUserInfoUseCase, one after another, and shares the
 * resulting ActionState stream within the view model's scope. init builds this chain once.
 * launchIn keeps a collector attached, so WhileSubscribed sharing stays active while the scope
 * lives.
 */
package com.pelralia.ns.ui.common.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.UserInfoBean
import com.pelralia.ns.data.usecase.mine.LoadUserInfoParam
import com.pelralia.ns.data.usecase.mine.LoadUserInfoUseCase
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

open class UserViewModel : ViewModel() {

    /**
     * Conflated, so several triggers sent while a load is still running collapse into one pending
     * request.
     */
    private val loadUserInfoTrigger: Channel<Unit> = Channel(Channel.CONFLATED)

    private val mLoadUserInfoUseCase: LoadUserInfoUseCase = LoadUserInfoUseCase()

    private val _loadUserInfoFlow: SharedFlow<ActionState<UserInfoBean>>

    init {
        _loadUserInfoFlow = loadUserInfoTrigger
            .receiveAsFlow()
            .flatMapConcat {
                // retry(3) re-collects the use-case flow after up to three failures before an
                // error reaches the shared flow.
                mLoadUserInfoUseCase(LoadUserInfoParam()).retry(3)
            }.shareIn(viewModelScope, SharingStarted.WhileSubscribed())

        _loadUserInfoFlow.launchIn(viewModelScope)
    }

    fun loadUserInfo() {
        viewModelScope.launch {
            loadUserInfoTrigger.send(Unit)
        }
    }
}
