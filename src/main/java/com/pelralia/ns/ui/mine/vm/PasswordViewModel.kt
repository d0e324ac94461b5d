/*
 * Turns password intents into calls to SetBaiduPasswordUseCase and exposes the results as a shared
 * flow. handleIntent sends each password, with a boolean flag, into a conflated channel. The flag
 * is true only for SetPasswordsTogether. The channel is drained one request at a time while
 * setPasswordFlow has subscribers.
 */
package com.pelralia.ns.ui.mine.vm

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.usecase.mine.SetBaiduPasswordUseCase
import com.pelralia.ns.data.usecase.mine.fastInvoke
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn

class PasswordViewModel(
    private val handle: SavedStateHandle
) : IntentViewModel<PasswordViewModel.Intent>() {

    sealed class Intent : IIntent {
        data class SetPasswordsTogether(val password: String) : Intent()
        data class SetPasswords(val password: String) : Intent()
    }

    companion object {
        private const val PASSWORD = "password"
    }

    /**
     * CONFLATED lets trySend never suspend or fail on a full buffer. A request not yet received is
     * replaced by a newer one, so only the latest one waits.
     */
    private val trigger = Channel<Pair<String, Boolean>>(Channel.CONFLATED)

    private val mSetBaiduPasswordUseCase = SetBaiduPasswordUseCase()

    /**
     * flatMapConcat collects each use-case flow to completion before taking the next request.
     * WhileSubscribed reads the channel only while a subscriber exists. Without replay, a late
     * subscriber misses results that were emitted earlier.
     */
    private val _setPasswordFlow: SharedFlow<ActionState<Boolean>> = trigger
        .receiveAsFlow()
        .flatMapConcat { action ->
            mSetBaiduPasswordUseCase.fastInvoke(action.first, action.second)
        }.shareIn(viewModelScope, SharingStarted.WhileSubscribed())

    val setPasswordFlow: Flow<ActionState<Boolean>> = _setPasswordFlow

    private fun setPassword(password: String, togetherToClock: Boolean = false) {
        trigger.trySend(Pair(password, togetherToClock))// 触发设置密码
    }

    override suspend fun handleIntent(intent: Intent) {
        when (intent) {
            is Intent.SetPasswordsTogether -> {
                setPassword(intent.password, true)
            }
            is Intent.SetPasswords -> {
                setPassword(intent.password)
            }
        }
    }
}
